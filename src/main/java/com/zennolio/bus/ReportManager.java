/*
 * Static reporting state shared by all callers: a locked event queue, a user map, and the current
 * session id and start time, guarded by the class lock. init must run first, because it sets the
 * config and creates the executor. Until then, tracked events only queue and the heartbeat is not
 * scheduled. Flushes, heartbeats and session logs all run one at a time on a single background
 * thread, and each builds its form body from params.
 */
package com.zennolio.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.bus.core.callback.ReportListener;
import com.zennolio.bus.util.ReportLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 上报总线：启动、事件、会话和心跳上报。
 * 事件先入队，flush 时一起发到 event_trace；会话开启时按间隔发心跳到 heart，返回内容在主线程交给 ReportListener；
 * endSession 把本次会话时长发到 up_log 并开始新会话。网络请求都在一个后台线程里执行。
 */
public final class ReportManager {

    /**
     * Gets each log line from ReportLogger, but only when logging was enabled in the config.
     */
    public interface LogListener {
        void onLog(String msg);
    }

    private static ReportConfig config;
    private static ParamProvider paramProvider;
    private static String sdkParams;
    private static ReportListener reportListener;
    /**
     * Merged into every request after the provider's params, so uid, uname or extra keys replace
     * provider values with the same key. endSession clears it.
     */
    private static final Map<String, String> user = new LinkedHashMap<>();
    /**
     * Guarded by its own monitor rather than the class lock. An item leaves the queue only after a
     * successful post, or when uploads are off.
     */
    private static final List<JSONObject> events = new ArrayList<>();
    private static boolean sessionEnabled = true;
    private static long sessionInterval = 60000;
    private static String sessionId;
    private static long sessionStart;
    private static ScheduledExecutorService executor;
    private static ScheduledFuture<?> heartbeat;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReportManager() {
    }

    /**
     * The context is set first because DeviceInfo and the provider may read it. The executor is
     * created only once, so a second init keeps the thread and the queued events but starts a new
     * session. init itself does not flush: events queued earlier go out with the next track or
     * flush.
     */
    public static synchronized void init(Context context, ReportConfig reportConfig, LogListener logListener) {
        AppContextHolder.getInstance().init(context);
        config = reportConfig;
        ReportLogger.init(config.logEnabled, logListener);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        startSession();
    }

    public static void setParamProvider(ParamProvider provider) {
        paramProvider = provider;
    }

    public static void setSdkParams(String params) {
        sdkParams = params;
    }

    public static void setReportListener(ReportListener listener) {
        reportListener = listener;
    }

    /**
     * @param type 9 首次启动（激活），10 再次启动
     */
    public static void reportLaunch(String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
        } catch (JSONException e) {
            ReportLogger.log(e.getMessage());
        }
        track("launch", data, false);
    }

    public static void onEvent(String event, JSONObject data) {
        track(event, data, false);
    }

    public static void onCustomEvent(String event, JSONObject data) {
        track(event, data, true);
    }

    /**
     * Wraps an event as {event, custom 0/1, data, time in seconds}. For example,
     * onCustomEvent("pay", null) queues {"event":"pay","custom":1,"data":{},"time":...}. Every
     * call then flushes, so each event tries to send the whole queue.
     */
    private static void track(String event, JSONObject data, boolean custom) {
        JSONObject item = new JSONObject();
        try {
            item.put("event", event);
            item.put("custom", custom ? 1 : 0);
            item.put("data", data == null ? new JSONObject() : data);
            item.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            ReportLogger.log(e.getMessage());
        }
        synchronized (events) {
            events.add(item);
        }
        flush();
    }

    public static synchronized void setUser(String uid, String uname) {
        user.put("uid", uid);
        user.put("uname", uname);
    }

    public static synchronized void setUserExtra(String key, String value) {
        user.put(key, value);
    }

    /**
     * 发送队列里的事件；失败的留在队列里，下次一起发。init 之前只入队。
     */
    public static void flush() {
        if (executor == null) {
            return;
        }
        // Params are read on the caller's thread, so user and session reflect the moment of the
        // call. The events are added later on the worker thread.
        final Map<String, String> params = params();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int count;
                synchronized (events) {
                    // count marks how many items this post carries, so events queued while the
                    // request runs are not removed afterward.
                    count = events.size();
                    if (count == 0) {
                        return;
                    }
                    // Every queued item goes into one JSON array under the "events" form field.
                    params.put("events", new JSONArray(events).toString());
                }
                // A non-null answer counts as sent. With uploads off the events are dropped
                // anyway, so the queue does not grow without end. Otherwise failed events stay and
                // are sent again with the next flush.
                if (post("event_trace", params) != null || !config.uploadEnabled) {
                    synchronized (events) {
                        // Only the first count items are removed. For example, if 3 are sent and 2
                        // more arrive during the post, the first 3 are cleared and the 2 new ones
                        // remain.
                        events.subList(0, count).clear();
                    }
                }
            }
        });
    }

    /**
     * The change takes effect at once because the heartbeat is rescheduled. Before init, only the
     * flag is stored.
     */
    public static synchronized void setSessionEnabled(boolean enabled) {
        sessionEnabled = enabled;
        scheduleHeartbeat();
    }

    /**
     * Milliseconds. A value of 0 or less stops the heartbeat until a positive interval is set.
     */
    public static synchronized void setSessionInterval(long interval) {
        sessionInterval = interval;
        scheduleHeartbeat();
    }

    /**
     * 结束当前会话（如注销）：上报会话时长，清掉用户，开始新会话
     */
    public static void endSession() {
        // The params are built before the user is cleared and the session restarts, so up_log
        // carries the old user and the old session_id.
        final Map<String, String> params;
        synchronized (ReportManager.class) {
            params = params();
            params.put("start_time", String.valueOf(sessionStart / 1000));
            // Seconds since the session started, for example a start at 1,000,000 ms and now
            // 1,090,500 ms gives 90.
            params.put("duration", String.valueOf((System.currentTimeMillis() - sessionStart) / 1000));
            user.clear();
            startSession();
        }
        // Before init nothing is sent, but the user and the session are still reset.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    post("up_log", params);
                }
            });
        }
    }

    /**
     * Every new session restarts the heartbeat timer, so the first beat comes one full interval
     * later.
     */
    private static synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        scheduleHeartbeat();
    }

    /**
     * Not synchronized itself: every caller already holds the class lock. cancel(false) lets a
     * beat that is already running finish.
     */
    private static void scheduleHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
        if (executor != null && sessionEnabled && sessionInterval > 0) {
            // With a fixed delay, each next beat is timed from the end of the previous one, so a
            // slow post pushes later beats back. Being on the single executor, a beat never runs
            // at the same time as a flush.
            heartbeat = executor.scheduleWithFixedDelay(heartRunnable, sessionInterval, sessionInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Posts the session duration in seconds to heart on the background thread. The listener is
     * read once into a local before the UI hand-off. On the main thread, onHeartArrived always
     * comes first, and onInstruction follows only when the answer is a JSON object with a
     * non-empty "instruction". An answer that is not JSON is only logged.
     */
    private static final Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params;
            synchronized (ReportManager.class) {
                params = params();
                params.put("duration", String.valueOf((System.currentTimeMillis() - sessionStart) / 1000));
            }
            final String answer = post("heart", params);
            final ReportListener listener = reportListener;
            if (answer == null || listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHeartArrived(answer);
                    try {
                        String instruction = new JSONObject(answer).optString("instruction");
                        if (instruction.length() > 0) {
                            listener.onInstruction(instruction);
                        }
                    } catch (JSONException e) {
                        ReportLogger.log("heart: " + e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Keys go in this order: provider params, sdk_params, user, session_id, time. A later put
     * replaces an earlier one, so a provider "time" key is overwritten. Each call returns a new
     * map that the caller may add keys to.
     */
    private static synchronized Map<String, String> params() {
        Map<String, String> p = new LinkedHashMap<>();
        if (paramProvider != null) {
            p.putAll(paramProvider.getParams());
        }
        p.put("sdk_params", sdkParams);
        p.putAll(user);
        p.put("session_id", sessionId);
        p.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return p;
    }

    /**
     * 表单 POST 到 name 对应的接口，返回应答内容；关闭上传或失败时返回 null
     */
    private static String post(String name, Map<String, String> params) {
        if (!config.uploadEnabled) {
            ReportLogger.log("ReportBus " + name + " (not uploaded): " + params);
            return null;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(config.headers.url(name)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                ReportLogger.log("ReportBus " + name + " http " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
            // once at the end, so a character split across two reads is not broken.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            String answer = buf.toString("UTF-8");
            if (config.debug) {
                ReportLogger.log("ReportBus " + name + " -> " + answer);
            }
            return answer;
        } catch (Exception e) {
            ReportLogger.log("ReportBus " + name + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

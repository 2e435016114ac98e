/*
 * Polls a download once it is started. Any change notification starts a task that posts message
 * what=1 to the given Handler once per second until stopPolling runs. A single-thread scheduler
 * runs the ticks. The handler field is cleared on stop, so later ticks and startPolling calls do
 * nothing. After stopPolling, startPolling no longer schedules, so each instance is single-use.
 */
package com.zennolio.gamesdk.download;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PollingObserver extends ContentObserver {
    private volatile Handler handler;
    private volatile boolean stopped = false;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> tickFuture;

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            sendTick();
        }
    };

    public PollingObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onChange(boolean selfChange) {
        startPolling();
    }

    /**
     * This method is synchronized with stopPolling, so the check and the scheduling cannot
     * interleave with shutdown. Repeated onChange calls add nothing while the current future is
     * still running.
     */
    public synchronized void startPolling() {
        stopped = false;
        // 一次下载只跑一个轮询任务；停止后 handler 为空，不再排任务
        if (handler != null && (tickFuture == null || tickFuture.isDone())) {
            // The initial delay is 0, so the first tick fires at once and the rest follow every
            // second.
            tickFuture = scheduler.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void sendTick() {
        // Reading the volatile field once means the null check and the send use the same handler,
        // even if stopPolling clears the field at the same moment.
        Handler handler = this.handler;
        if (handler != null) {
            if (!stopped) {
                Message message = handler.obtainMessage(1, "");
                handler.sendMessage(message);
            }
        }
    }

    public synchronized void stopPolling() {
        stopped = true;
        // shutdownNow cancels the periodic task. removeCallbacksAndMessages(null) then drops ticks
        // that are already queued but not yet handled.
        scheduler.shutdownNow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}

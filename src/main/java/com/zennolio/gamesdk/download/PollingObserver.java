package com.zennolio.gamesdk.download;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PollingObserver extends ContentObserver {
    private Handler handler;
    private boolean stopped = false;
    private ScheduledExecutorService scheduler;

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

    public void startPolling() {
        stopped = false;
        scheduler.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
    }

    private void sendTick() {
        if (handler != null) {
            if (!stopped) {
                Message message = handler.obtainMessage(1, "");
                handler.sendMessage(message);
            }
        }
    }

    public void stopPolling() {
        stopped = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}

package com.melnodex.app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread.
 */
public class MvTimer {

    public interface TimerListener {
        void onTimer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerListener listener;
    private int interval;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            listener.onTimer();
        }
    };

    public MvTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        stop();
        interval = intervalMs;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}

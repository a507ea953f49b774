package com.synovan.alquran30juz;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its step on the main thread every half second from startBlinking until stopBlinking. The
 * step does one blink and does not repost itself.
 */
final class ProgressTicker {

    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    ProgressTicker(Runnable step) {
        this.step = step;
    }

    /** A second start does not add a second tick. */
    final void startBlinking() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    final void stopBlinking() {
        handler.removeCallbacks(tick);
    }
}

package com.synovan.alquran30juz;

import android.view.View;

/**
 * Each run flips the time view between visible and invisible, so the ticker makes it blink.
 * blinkVisible holds the blink phase.
 */
final class ProgressTickCallback implements Runnable {

    final Audio56074 activity;

    ProgressTickCallback(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

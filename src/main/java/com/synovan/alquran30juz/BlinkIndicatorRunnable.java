/*
 * Runnable that drives a blinking current-time display, showing or hiding the view from the
 * activity's flag before flipping the flag.
 */
package com.synovan.alquran30juz;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. The field blinkVisible serves as
 * the toggle.
 */
final class BlinkIndicatorRunnable
        implements Runnable {
    final Audio56698 activity;

    BlinkIndicatorRunnable(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view attached nothing happens and the flag is left as it is, so the next run
        // starts from the same phase.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean toggled;
            if (!activity.blinkVisible)
                toggled = true;
            else
                toggled = false;
            activity.blinkVisible = toggled;
        }
    }
}

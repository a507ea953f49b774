package com.synovan.alquran30juz;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. The field playRequested serves as
 * the toggle.
 */
final class BlinkIndicatorRunnable
        implements Runnable {
    final Audio56698 activity;

    BlinkIndicatorRunnable(Audio56698 audio56698) {
        activity = audio56698;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // true shows the view and then turns false, so two runs give one full blink. Nothing
            // happens while the view is null.
            if (activity.playRequested)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            Audio56698 audio56698 = activity;
            boolean toggled;
            if (!activity.playRequested)
                toggled = true;
            else
                toggled = false;
            audio56698.playRequested = toggled;
        }
    }
}

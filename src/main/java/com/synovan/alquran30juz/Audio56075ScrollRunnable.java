/*
 * Scrolls the given ScrollView to the activity's stored vertical offset trackInfoScrollY, with x
 * always 0; being a Runnable, it can be posted to run later.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56075ScrollRunnable implements Runnable {
    final Audio56075 activity;
    final ScrollView scrollView;

    Audio56075ScrollRunnable(Audio56075 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

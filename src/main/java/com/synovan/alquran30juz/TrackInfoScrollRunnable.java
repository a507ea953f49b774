/*
 * Restores the track-info dialog's saved vertical scroll by moving the given ScrollView to
 * activity.trackInfoScrollY, with x at 0.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {

    final Audio56074 activity;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Audio56074 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

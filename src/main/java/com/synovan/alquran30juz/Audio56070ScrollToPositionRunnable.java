/*
 * Scrolls the track info scroll view to the vertical offset stored in the activity's
 * trackInfoScrollY, with the horizontal offset kept at zero.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56070ScrollToPositionRunnable implements Runnable {

    final Audio56070 audioActivity;

    final ScrollView scrollView;

    Audio56070ScrollToPositionRunnable(Audio56070 activity, ScrollView scroll) {
        audioActivity = activity;
        scrollView = scroll;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}

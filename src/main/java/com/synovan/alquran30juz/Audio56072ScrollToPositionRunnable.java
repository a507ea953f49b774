/*
 * Scrolls the track info scroll view to the activity's saved trackInfoScrollY, with the horizontal
 * offset kept at zero.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56072ScrollToPositionRunnable implements Runnable {

    final ScrollView scrollView;

    final Audio56072 audioActivity;

    Audio56072ScrollToPositionRunnable(Audio56072 activity, ScrollView view) {
        audioActivity = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}

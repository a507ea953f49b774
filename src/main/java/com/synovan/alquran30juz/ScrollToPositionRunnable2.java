package com.synovan.alquran30juz;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll of the view. trackInfoScrollY is read when the runnable runs, not
 * when it is built, and x is always 0.
 */
final class ScrollToPositionRunnable2 implements Runnable {

    final Audio56070 audioActivity;

    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio56070 activity, ScrollView scroll) {
        audioActivity = activity;
        scrollView = scroll;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}

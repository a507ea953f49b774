/*
 * Scrolls the given ScrollView to Audio56698.trackInfoScrollY. The field is read at run time, so a
 * value set after the runnable was posted still takes effect.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56698ScrollToPositionRunnable
        implements Runnable {
    final Audio56698 activity;
    final ScrollView scrollView;

    Audio56698ScrollToPositionRunnable(Audio56698 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

/*
 * Scrolls the given ScrollView to the activity's saved offset trackInfoScrollY, with x always 0;
 * as a Runnable it can be posted to run later.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56076ScrollRunnable implements Runnable {
    final Audio56076 activity;
    final ScrollView scrollView;

    Audio56076ScrollRunnable(Audio56076 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

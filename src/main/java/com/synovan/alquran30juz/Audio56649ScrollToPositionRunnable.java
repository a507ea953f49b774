/*
 * Scrolls the given ScrollView to the vertical offset in Audio56649.trackInfoScrollY. The field is
 * read when the runnable runs, so a value set after posting still applies.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56649ScrollToPositionRunnable
        implements Runnable {
    final Audio56649 activity;
    final ScrollView scrollView;

    Audio56649ScrollToPositionRunnable(Audio56649 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

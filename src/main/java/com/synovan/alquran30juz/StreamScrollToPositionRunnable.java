package com.synovan.alquran30juz;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset in the info view. The horizontal position is always 0.
 */
final class StreamScrollToPositionRunnable
        implements Runnable {
    final Audio56698 activity;
    final ScrollView scrollView;

    StreamScrollToPositionRunnable(Audio56698 audio56698, ScrollView scrollview) {
        activity = audio56698;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

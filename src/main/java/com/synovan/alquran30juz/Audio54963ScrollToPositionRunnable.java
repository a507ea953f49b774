package com.synovan.alquran30juz;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY as it stands when run, not when this object was created.
 */
final class Audio54963ScrollToPositionRunnable implements Runnable
{
    final Audio54963 activity;
    final ScrollView scrollView;

    Audio54963ScrollToPositionRunnable(Audio54963 activity, ScrollView scrollView)
    {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

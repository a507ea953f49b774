package com.synovan.alquran30juz;

import android.widget.ScrollView;

/**
 * Scrolls to activity.scrollPosition as it stands when run, not when this object was created.
 */
final class ScrollToPositionRunnable implements Runnable
{
    final Audio54963 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio54963 activity, ScrollView scrollView)
    {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollPosition);
    }
}

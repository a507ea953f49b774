package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * Cancelling the dialog aborts trackInfoLoader with interruption, resets the task and request
 * state, and removes dialog 3.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio54963 activity;

    CancelTaskListener(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task assigned, cancelling has no further effect.
        if (activity.trackInfoLoader != null)
        {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}

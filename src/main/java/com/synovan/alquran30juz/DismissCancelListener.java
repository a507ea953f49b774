package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, the same as DialogClickListener does for a button
 * press.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio54963 activity;

    DismissCancelListener(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}

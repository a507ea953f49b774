package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, the same as DismissCancelListener does on cancel.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio54963 activity;

    DialogClickListener(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}

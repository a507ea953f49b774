package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * Cancelling the wait interrupts the running info task. With no task, even dialog 3 is left in
 * place.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio56074 activity;

    TrackInfoProgressCancelListener(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingInfoItem = null;
            activity.removeDialog(3);
        }
    }
}

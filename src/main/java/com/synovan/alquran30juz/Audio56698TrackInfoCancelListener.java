/*
 * When its dialog is cancelled, stops any running Audio56698 track-info task, then clears the
 * pending item and closes dialog 3.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56698TrackInfoCancelListener
        implements DialogInterface.OnCancelListener {
    final Audio56698 activity;

    Audio56698TrackInfoCancelListener(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // A null task means the callback has already finished and cleared it, so a late cancel
        // changes nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}

package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * Cancelling the wait stops the running lookup. With no task, even dialog 3 is left alone.
 */
final class TrackInfoCancelListener
        implements DialogInterface.OnCancelListener {
    final Audio56649 activity;

    TrackInfoCancelListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio56649.access$5100(activity);
            Audio56649.access$4400(activity);
            activity.removeDialog(3);
        }
    }
}

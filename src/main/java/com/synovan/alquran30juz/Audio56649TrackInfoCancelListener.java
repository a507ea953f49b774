/*
 * When its dialog is cancelled, stops any running Audio56649 track-info load, then clears the
 * pending item and closes dialog 3.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56649TrackInfoCancelListener
        implements DialogInterface.OnCancelListener {
    final Audio56649 activity;

    Audio56649TrackInfoCancelListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // A null loader means the callback has already run and cleared it, so a late cancel does
        // nothing.
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}

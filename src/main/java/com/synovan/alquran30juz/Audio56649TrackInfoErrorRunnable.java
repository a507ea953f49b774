/*
 * Reports a failed track-info load: closes dialog 3 of Audio56649, then shows the
 * unable_to_get_track_info text as a long toast.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio56649TrackInfoErrorRunnable
        implements Runnable {
    final Audio56649 activity;

    Audio56649TrackInfoErrorRunnable(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast
                .makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}

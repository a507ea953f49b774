/*
 * Reports a failed track-info load: closes dialog 3 of Audio56698, then shows the
 * unable_to_get_track_info text in a long toast.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio56698TrackInfoErrorRunnable
        implements Runnable {
    final Audio56698 activity;

    Audio56698TrackInfoErrorRunnable(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast
                .makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}

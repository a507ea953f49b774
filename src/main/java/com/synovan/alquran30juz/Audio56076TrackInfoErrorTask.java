/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows a long toast saying the
 * track info could not be loaded.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio56076TrackInfoErrorTask implements Runnable {
    final Audio56076 activity;

    Audio56076TrackInfoErrorTask(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

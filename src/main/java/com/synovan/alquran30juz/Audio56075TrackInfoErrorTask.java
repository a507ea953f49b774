/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio56075TrackInfoErrorTask implements Runnable {
    final Audio56075 activity;

    Audio56075TrackInfoErrorTask(Audio56075 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}

/*
 * Reports a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio56070TrackInfoErrorRunnable implements Runnable {

    final Audio56070 audioActivity;

    Audio56070TrackInfoErrorRunnable(Audio56070 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Clears showingTrackInfo on Audio56070 when any dialog button is pressed. The which argument is
 * ignored, so every button has the same effect.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56070PlaybackClickListener implements DialogInterface.OnClickListener {

    final Audio56070 audioActivity;

    Audio56070PlaybackClickListener(Audio56070 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}

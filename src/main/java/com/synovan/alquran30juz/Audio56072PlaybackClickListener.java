/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked. The which
 * argument is ignored, so all buttons act alike.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56072PlaybackClickListener implements DialogInterface.OnClickListener {

    final Audio56072 audioActivity;

    Audio56072PlaybackClickListener(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}

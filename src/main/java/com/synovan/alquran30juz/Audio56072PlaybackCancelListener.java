/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56072PlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio56072 audioActivity;

    Audio56072PlaybackCancelListener(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audioActivity.showingTrackInfo = false;
    }
}

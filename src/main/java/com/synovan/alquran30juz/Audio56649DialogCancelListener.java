/*
 * Clears Audio56649's showingTrackInfo flag when the dialog it listens to is cancelled, so the
 * activity no longer counts that dialog as showing.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56649DialogCancelListener
        implements DialogInterface.OnCancelListener {
    final Audio56649 activity;

    Audio56649DialogCancelListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}

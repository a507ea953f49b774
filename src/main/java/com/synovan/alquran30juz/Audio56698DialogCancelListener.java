/*
 * Clears Audio56698's showingTrackInfo flag when the dialog it listens to is cancelled, so the
 * activity stops counting that dialog as showing.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56698DialogCancelListener
        implements DialogInterface.OnCancelListener {
    final Audio56698 activity;

    Audio56698DialogCancelListener(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}

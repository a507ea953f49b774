/*
 * Clears Audio56649's showingTrackInfo flag when a button of the dialog it listens to is clicked.
 * Which button was clicked is ignored, so every button acts the same.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56649DialogDismissClickListener
        implements DialogInterface.OnClickListener {
    final Audio56649 activity;

    Audio56649DialogDismissClickListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        activity.showingTrackInfo = false;
    }
}

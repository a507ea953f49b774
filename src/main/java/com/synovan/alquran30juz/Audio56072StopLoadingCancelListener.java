/*
 * Handles a cancelled loading dialog. If a track info load is running, it is cancelled with
 * interruption, the loader and pending item are cleared, and dialog 3 is removed. If no loader is
 * set, nothing happens.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56072StopLoadingCancelListener implements DialogInterface.OnCancelListener {

    final Audio56072 audioActivity;

    Audio56072StopLoadingCancelListener(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audioActivity.trackInfoLoader != null) {
            audioActivity.trackInfoLoader.cancel(true);
            audioActivity.trackInfoLoader = null;
            audioActivity.trackInfoItem = null;
            audioActivity.removeDialog(3);
        }
    }
}

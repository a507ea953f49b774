/*
 * Handles a cancelled loading dialog. If a track info load is running, it is cancelled with
 * interruption, the loader and pending item are cleared, and dialog 3 is removed. If no loader is
 * set, cancelling does nothing.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56070StopLoadingCancelListener implements DialogInterface.OnCancelListener {

    final Audio56070 audioActivity;

    Audio56070StopLoadingCancelListener(Audio56070 activity) {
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

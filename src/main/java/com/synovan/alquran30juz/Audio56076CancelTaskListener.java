/*
 * On cancel of its dialog, cancels any pending track-info loader, clears the loader and item
 * fields and removes dialog 3; if none is pending, nothing happens.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56076CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio56076 activity;

    Audio56076CancelTaskListener(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoLoader != null) {
            // True allows the running loader thread to be interrupted.
            this.activity.trackInfoLoader.cancel(true);
            this.activity.trackInfoLoader = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}

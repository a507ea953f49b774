/*
 * When its dialog is cancelled, cancels the pending track-info loader, clears the loader and item
 * fields and removes dialog 3; with no loader pending it does nothing.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56075CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio56075 activity;

    Audio56075CancelTaskListener(Audio56075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoLoader != null) {
            // Passing true lets the cancel interrupt the loader's running thread.
            this.activity.trackInfoLoader.cancel(true);
            this.activity.trackInfoLoader = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}

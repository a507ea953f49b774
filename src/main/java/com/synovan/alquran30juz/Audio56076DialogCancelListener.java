/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56076DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio56076 activity;

    Audio56076DialogCancelListener(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}

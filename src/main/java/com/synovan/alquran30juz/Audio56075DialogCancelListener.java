/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56075DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio56075 activity;

    Audio56075DialogCancelListener(Audio56075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}

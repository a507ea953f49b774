/*
 * Clears showingTrackInfo on Audio56070 when the dialog this listener is attached to gets
 * cancelled, for example by the back button or a tap outside the dialog.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56070PlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio56070 audioActivity;

    Audio56070PlaybackCancelListener(Audio56070 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audioActivity.showingTrackInfo = false;
    }
}

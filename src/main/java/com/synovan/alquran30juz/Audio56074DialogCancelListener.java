package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * A cancelled info dialog, for example by the back key, is no longer counted as showing.
 */
final class Audio56074DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio56074 activity;

    Audio56074DialogCancelListener(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}

/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; the button is ignored.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56076DialogOkListener implements DialogInterface.OnClickListener {
    final Audio56076 activity;

    Audio56076DialogOkListener(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}

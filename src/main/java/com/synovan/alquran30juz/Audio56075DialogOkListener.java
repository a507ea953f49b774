/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button is ignored.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56075DialogOkListener implements DialogInterface.OnClickListener {
    final Audio56075 activity;

    Audio56075DialogOkListener(Audio56075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}

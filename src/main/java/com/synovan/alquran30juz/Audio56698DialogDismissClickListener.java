/*
 * Clears Audio56698's showingTrackInfo flag when any button of the dialog it listens to is
 * clicked. The which argument is not read.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56698DialogDismissClickListener
        implements DialogInterface.OnClickListener {
    final Audio56698 activity;

    Audio56698DialogDismissClickListener(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}

package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * OK closes the info dialog, so showingTrackInfo is cleared.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Audio56074 activity;

    TrackInfoOkListener(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}

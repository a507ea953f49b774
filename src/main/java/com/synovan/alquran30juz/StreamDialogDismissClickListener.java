package com.synovan.alquran30juz;

import android.content.DialogInterface;

/**
 * A button press closes the info dialog, so showingTrackInfo is cleared.
 */
final class StreamDialogDismissClickListener
        implements DialogInterface.OnClickListener {
    final Audio56698 activity;

    StreamDialogDismissClickListener(Audio56698 audio56698) {
        activity = audio56698;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}

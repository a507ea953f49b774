/*
 * Click handler that clears the parent's track-info flag.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class DialogOkListener
implements DialogInterface.OnClickListener {

    final Audio56077 audio;

    DialogOkListener(Audio56077 parent) {
        audio = parent;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for any button, because the which argument is ignored.
		audio.showingTrackInfo = false;	
	}
}

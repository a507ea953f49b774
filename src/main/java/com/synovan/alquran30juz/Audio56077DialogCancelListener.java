/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class Audio56077DialogCancelListener
implements DialogInterface.OnCancelListener {

    final Audio56077 audio;

    Audio56077DialogCancelListener(Audio56077 parent) {
        audio = parent;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}

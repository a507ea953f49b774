/*
 * Cancel handler that stops the parent's pending track info loader and drops its item.
 */
package com.synovan.alquran30juz;

import android.content.DialogInterface;

final class LoadCancelListener
implements DialogInterface.OnCancelListener {

    final Audio56077 audio;

    LoadCancelListener(Audio56077 parent) {
        audio = parent;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stop the track info loader
		if (audio.trackInfoLoader != null) {
			// With no loader nothing happens, not even removing dialog 3.
			audio.trackInfoLoader.cancel(true);
			audio.trackInfoLoader = null;
			audio.trackInfoItem = null;
			
			// Dismiss the dialog
			audio.removeDialog(3);
		}
	}
}

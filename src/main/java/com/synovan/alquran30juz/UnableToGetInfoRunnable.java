package com.synovan.alquran30juz;

import android.widget.Toast;

/**
 * Reports a failed lookup by closing dialog 3 and showing a long toast; showingTrackInfo is not
 * changed.
 */
final class UnableToGetInfoRunnable
implements Runnable {

    final Audio56077 audio;

    UnableToGetInfoRunnable(Audio56077 parent) {
        audio = parent;
    }

	@Override
	public void run() {
		// Remove the dialog from the screen
        audio.removeDialog(3);
        
        // Show the error message
        Toast.makeText(audio,
        		       R.string.unable_to_get_track_info,
        		       Toast.LENGTH_LONG).show();
	}
}

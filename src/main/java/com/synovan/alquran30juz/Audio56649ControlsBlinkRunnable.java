/*
 * Makes the Audio56649 current-time label blink: each run applies the shared blinkVisible flag to
 * the label and then inverts it. It does not repost itself.
 */
package com.synovan.alquran30juz;

import android.view.View;

final class Audio56649ControlsBlinkRunnable
implements Runnable {

    final Audio56649 audio;

    Audio56649ControlsBlinkRunnable(Audio56649 parent) {
        audio = parent;
    }

	@Override
	public void run() {
		if (audio.currentTimeText != null) {
            // Blink audio.currentTimeText, which is the visible currently
            // playing position
            if (audio.blinkVisible) {
                audio.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips only after it has been applied, so a run that sees true shows the
            // label and leaves false, and the next run hides it.
            audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

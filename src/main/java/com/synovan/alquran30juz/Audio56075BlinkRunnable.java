/*
 * Each run shows or hides the parent's elapsed-time view by the shared blinkVisible flag, then
 * flips the flag, so successive runs alternate visible and invisible.
 */
package com.synovan.alquran30juz;

import android.view.View;

final class Audio56075BlinkRunnable implements Runnable {

    final Audio56075 audio;

    Audio56075BlinkRunnable(Audio56075 parent) {
        audio = parent;
    }

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
            // Blink the elapsed time
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after applying makes the next run do the opposite.
            audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

/*
 * One blink step: it shows or hides timeCurrentView according to blinkVisible, then flips the flag
 * so the next run does the opposite. It does nothing while the view is null.
 */
package com.synovan.alquran30juz;

import android.view.View;

final class Audio56077ControlsBlinkRunnable
implements Runnable {

    final Audio56077 audio;

    Audio56077ControlsBlinkRunnable(Audio56077 parent) {
        audio = parent;
    }

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
            // Blink audio.timeCurrentView, which is the visible currently
            // playing position
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

package com.synovan.alquran30juz;

import android.view.View;

/**
 * Each run flips the time view between visible and invisible, so repeated posting makes it blink.
 * blinkVisible holds the blink phase.
 */
final class Audio56072BlinkRunnable implements Runnable {

    final Audio56072 audioActivity;

    Audio56072BlinkRunnable(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.currentTimeView != null) {
            if (audioActivity.blinkVisible) {
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audioActivity.blinkVisible = !audioActivity.blinkVisible;
        }
    }
}

package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56077SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio56077 audio;

    Audio56077SeekBarListener(Audio56077 parent) {
        audio = parent;
    }

    /**
     * The time text updates even when no seek happens, so dragging while another playlist plays
     * only previews the time.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Calls to setProgress from the progress updaters arrive with fromUser false and are
        // ignored here, so they never trigger a seek.
        if (fromUser) {
            if (audio.audioService != null) {
                // Set the new play position
                int newPosition = progress;
                // Only seek while this playlist is the one being played
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(newPosition);
                }

                // Set current time text
                audio.setCurrentTime(TimeFormatter.formatTime(newPosition));
            }
        }
    }

    public void onStartTrackingTouch(SeekBar bar) {

    }

    public void onStopTrackingTouch(SeekBar bar) {

    }

}

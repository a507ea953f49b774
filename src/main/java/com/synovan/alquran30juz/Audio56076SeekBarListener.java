package com.synovan.alquran30juz;

import android.widget.SeekBar;

/**
 * Handles seek bar changes. A user-made change seeks the bound audio service while the playlist
 * plays and updates the time label. Touch start and stop events are ignored.
 */
final class Audio56076SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio56076 activity;

    Audio56076SeekBarListener(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress from the progress updater, carry fromUser
        // false and are ignored, as are changes while no service is bound.
        if (fromUser && this.activity.audioService != null) {
            // Seeks only while the playlist plays. setCurrentTime still gets the formatted
            // progress either way.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

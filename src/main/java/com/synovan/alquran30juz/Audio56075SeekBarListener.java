package com.synovan.alquran30juz;

import android.widget.SeekBar;

/**
 * Handles changes to the playback seek bar. A user-made change seeks the bound audio service while
 * the playlist plays and updates the shown time. The touch start and stop events are ignored.
 */
final class Audio56075SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio56075 activity;

    Audio56075SeekBarListener(Audio56075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, as is any change
        // while no service is bound.
        if (fromUser && this.activity.audioService != null) {
            // Seeks only while the playlist plays. setCurrentTime still receives the formatted
            // progress when no seek happens.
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

/*
 * Seeks the Audio56070 playback service when the user drags the seek bar, and updates the time
 * label to match. Progress set in code comes with fromUser false and is ignored, which keeps the
 * progress updater from seeking.
 */
package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56070ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio56070 audioActivity;

    Audio56070ProgressSeekListener(Audio56070 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audioActivity.audioService != null) {
            // Outside playlist playback the label still follows the drag, but the playback
            // position does not change.
            if (audioActivity.isPlayingPlaylist()) {
                audioActivity.audioService.seekTo(progress);
            }
            audioActivity.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}

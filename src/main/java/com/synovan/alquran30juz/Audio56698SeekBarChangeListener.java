/*
 * Turns user drags of the Audio56698 seek bar into service seeks and time-label updates. Progress
 * uses the same units as the service playback position.
 */
package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56698SeekBarChangeListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio56698 activity;

    Audio56698SeekBarChangeListener(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. Progress set from code, as by the updater, arrives with fromUser false.
        if (fromUser && activity.audioService != null) {
            // The time label follows the drag even when another playlist is playing; only the seek
            // waits until this screen's playlist is the one playing.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

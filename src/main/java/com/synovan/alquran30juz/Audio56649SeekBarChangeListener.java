/*
 * Turns user drags of the Audio56649 seek bar into service seeks and time-label updates. Progress
 * uses the same units as the service position that the progress updater writes into the bar.
 */
package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56649SeekBarChangeListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio56649 activity;

    Audio56649SeekBarChangeListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags act. Progress set from code arrives with fromUser false and is ignored.
        if (fromUser && activity.audioService != null) {
            // The label follows the drag even when this screen's playlist is not the one playing;
            // only the seek itself is held back then.
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(
                    TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56649SeekBarChangeListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio56649 activity;

    Audio56649SeekBarChangeListener(Audio56649 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act. Progress set from code arrives with flag false and is ignored.
        if (flag && activity.audioService != null) {
            // Seeks only while this playlist is playing. The time label follows the drag either
            // way.
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(
                    TimeFormatter.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

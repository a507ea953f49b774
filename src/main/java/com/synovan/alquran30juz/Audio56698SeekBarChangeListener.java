package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56698SeekBarChangeListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio56698 activity;

    Audio56698SeekBarChangeListener(Audio56698 audio56698) {
        activity = audio56698;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act. Progress set from code, as by the updater, arrives with flag false.
        if (flag && activity.audioService != null) {
            // Seeks only while this playlist is playing. The time label follows the drag either
            // way.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(TimeFormatter.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

/*
 * Turns the user's drags on the seek bar into seeks on the activity's bound audio service. The
 * seek is sent only while the activity's own playlist is the one playing, but the current time
 * label follows the drag in every case, so the number shown matches the thumb.
 */
package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio56074SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio56074 activity;

    Audio56074SeekBarListener(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. Progress set from code, as by the updater, arrives with fromUser
        // false.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}

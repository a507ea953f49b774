/*
 * Reacts to the user dragging the Audio54963 seek bar by seeking the playback service and updating
 * the time label. Changes made in code, such as the progress updater's setProgress, arrive with
 * fromUser false and are ignored.
 */
package com.synovan.alquran30juz;

import android.widget.SeekBar;

final class Audio54963SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio54963 activity;

    Audio54963SeekBarListener(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        if (fromUser && activity.service != null)
        {
            // Outside playlist playback the label still follows the drag, but the service position
            // is left unchanged.
            if (activity.isPlayingPlaylist())
            {
                activity.service.seekTo(progress);
            }

            activity.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {}
}

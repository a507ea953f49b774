/*
 * Moves the activity's seek bar and current-time label to the audio service's position in seconds,
 * then posts activity.seekBarUpdater again one second later while the service is playing. It does
 * nothing until both the service and the seek bar exist, and a service that is not playing ends
 * the chain of posts.
 */
package com.synovan.alquran30juz;

final class Audio56698ProgressUpdateRunnable
        implements Runnable {
    final Audio56698 activity;

    Audio56698ProgressUpdateRunnable(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // Seconds, or -1 until the service's player is prepared.
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00". The SeekBar clamps the -1 progress to 0.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.formatTime(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                // keep updating once a second while playing
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(
                            activity.seekBarUpdater, 1000L);
            }
        }
    }
}

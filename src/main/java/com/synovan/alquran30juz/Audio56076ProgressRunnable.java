/*
 * Updates the seek bar and time label from the service's playback position. While the service
 * plays, it posts seekBarUpdater on the seek bar to run one second later. Nothing happens without
 * a bound service and a seek bar.
 */
package com.synovan.alquran30juz;

final class Audio56076ProgressRunnable implements Runnable {
    final Audio56076 activity;

    Audio56076ProgressRunnable(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            int seconds;
            if (this.activity.seekBar != null) {
                seconds = this.activity.audioService.getPosition();
                // A position of -1 goes to setProgress unchanged, while the label shows 0:00.
                if (seconds != -1) {
                    this.activity.seekBar.setProgress(seconds);
                    this.activity.setCurrentTime(TimeFormatter.formatTime(seconds));
                } else {
                    this.activity.seekBar.setProgress(seconds);
                    this.activity.setCurrentTime("0:00");
                }
                // Once playback stops, no further update is posted and the updates end.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000);
                }
            }
        }
    }
}

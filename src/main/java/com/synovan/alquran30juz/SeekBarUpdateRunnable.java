/*
 * Copies the audio service's playback position into the activity's seek bar and current-time text,
 * once per run.
 */
package com.synovan.alquran30juz;

final class SeekBarUpdateRunnable implements Runnable {

    final Audio56074 activity;

    SeekBarUpdateRunnable(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service or seek bar the run does nothing and does not repost, so updates stop
        // until something posts progressUpdater again.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar unchanged, but the time text shows 0:00
            // rather than a formatted -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText("0:00");
            }
            // The runnable reposts itself every 1000 ms only while playing.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}

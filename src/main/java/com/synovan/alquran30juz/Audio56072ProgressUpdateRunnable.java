/*
 * Moves the seek bar and time label to the service's current position, then schedules the next
 * update one second later while the service is playing.
 */
package com.synovan.alquran30juz;

final class Audio56072ProgressUpdateRunnable implements Runnable {

    final Audio56072 audioActivity;

    Audio56072ProgressUpdateRunnable(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int elapsedSeconds = audioActivity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00.
                if (elapsedSeconds != -1) {
                    audioActivity.seekBar.setProgress(elapsedSeconds);
                    audioActivity.setCurrentTime(TimeFormatter.formatTime(elapsedSeconds));
                } else {
                    audioActivity.seekBar.setProgress(elapsedSeconds);
                    audioActivity.setCurrentTime("0:00");
                }

                if (audioActivity.audioService.isPlaying()) {
                    // Once playback is not playing, nothing reposts, so updates stop until the
                    // runnable is posted again.
                    audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000);
                }
            }
        }
    }
}

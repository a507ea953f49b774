package com.synovan.alquran30juz;

final class Audio56075ProgressRunnable implements Runnable {

    final Audio56075 audio;

    Audio56075ProgressRunnable(Audio56075 parent) {
        audio = parent;
    }

    @Override
    public void run() {
        // Retrieve current play position from the service,
        // and update time and seek bar
        if (audio.audioService != null && audio.seekBar != null) {
            int currentPosition = audio.audioService.getPosition();
            if (currentPosition != -1) {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime(TimeFormatter.formatTime(currentPosition));
            } else {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime("0:00");
            }

            // If still playing, schedule this runnable to run
            // again in one second.
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
            }
        }
    }
}

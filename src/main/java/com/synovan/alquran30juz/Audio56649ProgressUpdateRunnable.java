package com.synovan.alquran30juz;

final class Audio56649ProgressUpdateRunnable implements Runnable {

    final Audio56649 audio;

    Audio56649ProgressUpdateRunnable(Audio56649 parent) {
        audio = parent;
    }

    @Override
    public void run() {
        // Retrieve current play position from the service,
        // and update time and seek bar
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentPosition = audio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, although the bar still
                // receives -1.
                if (currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
                } else {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTimeText("0:00");
                }

                // If still playing, schedule this runnable to run
                // again in one second.
                if (audio.audioService.isPlaying()) {
                    // It reposts only while playing, so a pause or stop ends the loop until
                    // seekUpdater is posted again.
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }
}

/*
 * Mirrors the player service's broadcasts onto the activity's controls, but only while the
 * activity's playlist is the one the service holds. A STATE_CHANGED broadcast maps each playback
 * state to the seek bar, the play and pause buttons, the blinking time indicator and the title,
 * then redraws the list rows. POSITION_CHANGED moves the seek bar and the elapsed time,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message in the title. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio56698$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; its audioService may be null, so the branches
     * that use it check first.
     */
    final Audio56698 activity;

    public Audio56698$AudioServiceReceiver(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no bound service, no playlist, or a service holding another playlist, every
        // broadcast is dropped and the controls stay as they are.
        if (activity.isPlayingPlaylist()) {
            if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.synovan.alquran30juz.extra.STATE");
                intent.getIntExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is missing or is not a constant name, so
                // senders must always include a valid state.
                switch (PlaybackState.valueOf(stateExtra)) {
                case Stopped:
                    // Stopped: progress and time go back to 0:00, the play button shows and
                    // blinking ends.
                    activity.resetSeekBar();

                    activity.updatePlayPauseButtons(false);

                    activity.stopProgressTicker();

                    // A title that already shows the no-track text is left alone; any other title
                    // is blanked.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Preparing:
                    // Preparing: pause is shown and progress zeroed before a duration is known;
                    // the title comes from the service.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);

                    activity.stopProgressTicker();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");

                    break;

                case Playing:
                    // Playing: updateSeekBar reloads duration and position and schedules the
                    // one-second updater.
                    activity.updateSeekBar();

                    activity.updatePlayPauseButtons(true);

                    activity.stopProgressTicker();
                    break;

                case Paused:
                    // Paused: play is shown and the elapsed time starts blinking.
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressTicker();
                    break;

                default:
                    break;
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // updateSeekBar sets from the service's duration.
                    int position = intent.getIntExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
            } else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped and the title shows something other than the
                    // no-track text, incoming text is replaced by an empty title.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if (!"com.synovan.alquran30juz.broadcast.TRACK_CHANGED".equals(action)
                    && "com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
                // A missing message leaves the current title; TRACK_CHANGED matches none of these
                // branches and changes nothing.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}

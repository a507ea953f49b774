/*
 * Turns the player service's broadcasts into updates on the playlist screen it was built with.
 * Every action is ignored unless the service holds this screen's playlist. STATE_CHANGED sets the
 * play and pause buttons, seek bar, clock and title for the new playback state and then redraws
 * the rows; POSITION_CHANGED moves the seek bar and clock; NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the title shown above the controls.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio56072$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields this receiver reads and writes, fixed once by the constructor.
     */
    final Audio56072 activity;

    public Audio56072$AudioServiceReceiver(Audio56072 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String state;
        PlaybackState playbackState;
        BaseAdapter adapter;
        int currentTime;
        String message;
        String action = intent.getAction();
        // isPlayingPlaylist is true only when the service holds this screen's playlist, so
        // broadcasts about any other playlist change nothing here.
        if (activity.isPlayingPlaylist()) {
            if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
                state = intent.getStringExtra("com.synovan.alquran30juz.extra.STATE");
                intent.getIntExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a null or unknown state name, so the STATE extra must
                // carry a PlaybackState constant name.
                playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        // Both the ticker and the time view must exist: stopping the blink and
                        // forcing the clock visible undoes the blinking that the Paused case
                        // starts.
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused leaves the clock at the paused time and makes it blink.
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                        break;
                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again before
                        // being reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        // A stopped player blanks any title except the no_track text, which stays
                        // shown.
                        if (activity.statusText != null
                                && ! activity.statusText
                                        .equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the pause button and a zeroed clock before the track has
                        // started.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
				// The rows are redrawn after every state change so they reflect the new playback
				// state.
				adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped, clock included; the extra defaults
                // to 0, so an intent without it resets both to the start.
                if (activity.seekBar != null) {
                    currentTime = intent.getIntExtra(
                            "com.synovan.alquran30juz.extra.SEEK_POSITION",
                            0);
                    activity.seekBar.setProgress(currentTime);
                    activity.setCurrentTime(TimeFormatter.formatTime(currentTime));
                }
            } else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                message = intent.getStringExtra("com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Non-empty text arriving while the service
                // is Stopped is swapped for an empty title when the current title is set and is
                // not no_track; when the title is null or already no_track, the new text is shown.
                if (message != null && message.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null
                                && ! activity.statusText
                                        .equals(activity.getString(R.string.no_track))) {
                            message = "";
                        }
                    }
                } else {
                    message = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(message);
            } else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
                message = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");
                // A null error message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

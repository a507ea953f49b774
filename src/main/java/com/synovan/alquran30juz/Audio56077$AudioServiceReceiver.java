/*
 * Mirrors AudioService broadcasts onto the activity's player controls, but only while the
 * activity's playlist is the one the service holds. State changes set the play/pause buttons, the
 * blinking of the elapsed time, the seek bar and the title, then redraw the list rows. Position
 * changes move the seek bar and time label, and now-playing text and error messages go to the
 * title. It reads and writes the activity's package-visible fields directly (seekBar,
 * progressTicker, timeCurrentView, statusText) and checks them for null before use.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio56077$AudioServiceReceiver extends BroadcastReceiver {
	final Audio56077 activity; 

	public Audio56077$AudioServiceReceiver(Audio56077 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts are ignored entirely while the service holds another playlist, so a different
		// playlist's playback never moves these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.synovan.alquran30juz.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.synovan.alquran30juz.extra.STATE");
				int playerType = intent.getIntExtra("com.synovan.alquran30juz.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the state extra is missing or is not the exact name of a
				// PlaybackState constant, so the sender must always include it.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				
				switch (playbackState) {
				// A new track is starting: the title comes from the service, the pause button
				// shows, the elapsed time stops blinking, and position resets to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
		
					if (activity.progressTicker != null &&
							activity.timeCurrentView != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
		
					if (activity.progressTicker != null &&
							activity.timeCurrentView != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					break;
				// The elapsed time blinks while paused; the Preparing, Playing and Stopped
				// branches stop it again.
				case Paused:
					activity.updatePlayPauseButtons(false);
		
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}

					break;
				case Stopped:
					// The seek bar field may still be null here, because onStop clears it and only
					// updateSeekBar looks it up, so it is fetched before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
							
					activity.updatePlayPauseButtons(false);
		
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					// The title is blanked unless it already shows the no-track text, which is
					// left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.
							getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				}
				
				// The rows are redrawn after every state change so the current track's row can
				// show the new state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.synovan.alquran30juz.broadcast.POSITION_CHANGED".equals(
					action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar's maximum, which
					// updateSeekBar sets from the service's duration.
					int newPos = intent.getIntExtra("com.synovan.alquran30juz.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPos);
					activity.setCurrentTime(TimeFormatter.formatTime(newPos));
				}
			} else if ("com.synovan.alquran30juz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra(
						"com.synovan.alquran30juz.extra.NOW_PLAYING_TEXT");
	
				// Empty text falls back to the no-track string. While the service is stopped,
				// incoming text is replaced by an empty title unless the title currently shows the
				// no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() ==
						PlaybackState.Stopped && activity.statusText != null &&
						!activity.statusText.equals(
						activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.synovan.alquran30juz.broadcast.TRACK_CHANGED".equals(
					action)) {
			} else if ("com.synovan.alquran30juz.broadcast.ERROR".equals(action)) {
				// A message is shown only when the extra is present; otherwise the title is left
				// unchanged.
				String message = intent.getStringExtra("com.synovan.alquran30juz.extra.ERROR_MESSAGE");

				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}

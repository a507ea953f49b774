/*
 * Reacts to Audio56077_PlaylistManager broadcasts for the activity. A loaded or expanded playlist
 * is read from the manager's static current playlist, given the stored repeat and shuffle modes,
 * handed to the service and shown in the list. A not-loaded result starts an expansion from the
 * resource arrays. An expansion result and an expansion error both hide the refresh spinner, and
 * only a loaded playlist is saved back.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56077$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio56077 activity; 

	public Audio56077$PlaylistManagerReceiver(Audio56077 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist at all.
			boolean playlistEquals = false;
			
			if (activity.audioService != null) {
				playlistEquals = activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			
	    	// The modes come from preferences rather than from the loaded playlist, so the user's
	    	// latest choice wins over whatever the saved file held.
	    	RepeatMode repeatMode = activity.getRepeatMode();
	    	PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio56077_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
		    	activity.playlist = playlist;
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				activity.savePlaylist();

				// The flag can only be true when audioService was non-null above, so this
				// dereference is reached only with a bound service.
				if (playlistEquals) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();

				// A service left paused on this playlist makes the elapsed time blink, matching
				// what the state receiver does on Paused.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
					}
				}
			}
		} else if ("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
				action)) {
			// Nothing could be loaded, so the playlist is rebuilt from the track resource arrays;
			// the result arrives later as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
				action)) {
		} else if ("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
				action)) {
			// As in the loaded branch, this is captured before the activity's playlist changes.
			boolean playlistEquals = false;
			
			if (activity.audioService != null) {
				playlistEquals = activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			
	    	RepeatMode repeatMode = activity.getRepeatMode();
	    	PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio56077_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
		    	activity.playlist = playlist;
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (playlistEquals) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when the manager has no current playlist, so a failed
			// expansion does not leave it spinning.
			activity.hideRefreshProgress();
		} else if ("com.synovan.alquran30juz.Audio56077.PlaylistManager.broadcast.ERROR".equals(
				action)) {
			String statusText = intent.getStringExtra(
					"com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
	
			if (statusText != null) {
				// valueOf throws unless the extra is an exact PlaylistStatus constant name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				
				switch (status) {
				// Only expansion errors stop the spinner; other statuses leave it as it is.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

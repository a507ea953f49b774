package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio56649 to the playback service. Once bound, the activity's playlist and the
 * service's are reconciled before any pending selection is applied.
 */
final class Audio56649PlaybackServiceConnection implements ServiceConnection {

    final Audio56649 audio;

    Audio56649PlaybackServiceConnection(Audio56649 parent) {
        audio = parent;
    }

    /* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the service hands back a LocalBinder; any other binder type throws
		// ClassCastException here.
		LocalBinder binder = (LocalBinder)service;
		audio.audioService = (AudioService)binder.getService();
		audio.serviceBound = true;
		
		// Delayed UI updates
		audio.refreshSeekBar();
		
		// Resume blinking
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlinking();
		}
		
		// Synchronize service playlist with this activity
		if (audio.playlist != null && audio.audioService != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			// An empty service playlist counts the same as none, so the activity's playlist is
			// given to the service.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				// Service did not have one, give it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				// Sync cache list with the current playlist
                audio.audioService.setPlaybackSettings(Audio56649.autoPlayEnabled);
			} else {
				// Try to sync the saved playlist with the service playlist,
				// and if they match, keep the service playlist
				boolean match = audio.playlist.hasSameItems(svcPlaylist);
				// When the playlists don't match, each side keeps its own and the adapter is left
				// untouched.
				if (match) {
					// Replace our playlist with the service playlist
					audio.playlist = svcPlaylist;
					
					// Ensure index is in a valid range
					audio.audioService.refresh();
					
					// Sync cache list with the current playlist
	                audio.audioService.setPlaybackSettings(Audio56649.autoPlayEnabled);
					
					// And update the UI with this new playlist
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlaylist);
					}
				}
			}
			
	        
			// Apply a pending track selection
			if (audio.pendingSelectionSync) {
				// This runs after the playlist sync so that the selection is made against the
				// reconciled playlist.
				audio.updateListView(audio.getListView());
			}
		}
		
	    audio.startCacheRefresh();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
    public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		audio.serviceBound = false;
	}
}

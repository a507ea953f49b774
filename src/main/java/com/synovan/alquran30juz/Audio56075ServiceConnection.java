package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio56075 to the playback service. Once bound, the activity's playlist and the
 * service's are reconciled, and the cache-state refresh is started.
 */
final class Audio56075ServiceConnection implements ServiceConnection {

    final Audio56075 audio;

    Audio56075ServiceConnection(Audio56075 parent) {
        audio = parent;
    }

	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService)((LocalBinder)service).getService();
		audio.isServiceBound = true;
		
		// Delayed UI updates
		audio.updateSeekBar();
		
		// Resume blinking
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressTicker.startBlinking();
		}
		// Synchronize service playlist with this activity
		if (audio.playlist != null && audio.audioService != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				// Service did not have one, give it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlaybackSettings(Audio56075.autoPlayEnabled);
			} else if (audio.playlist.hasSameItems(svcPlaylist)) {
				// Replace our playlist with the service playlist
				audio.playlist = svcPlaylist;
				audio.audioService.refresh();
				audio.audioService.setPlaybackSettings(Audio56075.autoPlayEnabled);
				
				// And update the UI with this new playlist
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(svcPlaylist);
				}
			}
		}
		
	    audio.startCacheRefresh();
	}

	@Override
    public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		audio.isServiceBound = false;
	}
}

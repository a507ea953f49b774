/*
 * Connects the activity to the audio service once binding completes. It stores the service, sets
 * the bound flag, refreshes the seek bar and makes the progress timer blink if playback is paused.
 * Next it reconciles the activity's playlist with the service's playlist and starts a cache
 * refresh. On disconnect, only the bound flag is cleared.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56072PlayerServiceConnection implements ServiceConnection {

    final Audio56072 audioActivity;

    Audio56072PlayerServiceConnection(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.audioService = (AudioService) ((LocalBinder) service).getService();
        audioActivity.bound = true;
        audioActivity.refreshSeekBar();

        if (audioActivity.audioService.getState() == PlaybackState.Paused) {
            audioActivity.progressTimer.startBlinking();
        }

        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
            // When the service's playlist is missing or empty, the service adopts the activity's
            // playlist and refreshes with the first-launch settings.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlaybackSettings(Audio56072.sFirstLaunch);
            } else if (audioActivity.playlist.hasSameItems(servicePlaylist)) {
                audioActivity.playlist = servicePlaylist;
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlaybackSettings(Audio56072.sFirstLaunch);
                PlaylistAdapter adapter = (PlaylistAdapter) audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // playlistNeedsSync asks for the list view to be updated once the playlists have been
            // reconciled.
            if (audioActivity.playlistNeedsSync) {
                audioActivity.updatePlaylistView(audioActivity.getListView());
            }
        }

        // This runs even when the activity has no playlist.
        audioActivity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.bound = false;
    }
}

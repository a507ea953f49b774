/*
 * Connects the activity to the playback service and brings the two in step. On connect it stores
 * the service and refreshes the seek bar, starting the blink when playback is paused. It then
 * reconciles the two playlists, updates the list if a selection is pending, and finally starts a
 * cache refresh. On disconnect it only clears isServiceBound.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56076ServiceConnection implements ServiceConnection {
    final Audio56076 activity;

    Audio56076ServiceConnection(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((LocalBinder) service).getService();
        this.activity.isServiceBound = true;
        this.activity.updateSeekBar();
        // A paused service starts the progress ticker blinking.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressTicker.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and the
            // autoPlayEnabled setting.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlaybackSettings(Audio56076.autoPlayEnabled);
            } else if (this.activity.playlist.hasSameItems(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlaybackSettings(Audio56076.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // A selection requested before the service connected is applied now that the playlists
            // are reconciled.
            if (this.activity.pendingSelectTrack) {
                this.activity.updateListView(this.activity.getListView());
            }
        }
        // Runs last so that the refresh task sees audioService already set and the playlists
        // already settled.
        this.activity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.isServiceBound = false;
    }
}

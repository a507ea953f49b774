/*
 * Applies the playlist manager service's broadcasts to the activity. A loaded or expanded playlist
 * is read back from the manager's static current-playlist slot, given the repeat and shuffle modes
 * stored in preferences, handed to the player service and shown in the list. A loaded playlist is
 * also saved again and brings the seek bar and blinking up to date; an expanded one ends the
 * refresh spinner. A failed load starts an expansion from the resource arrays, and an expansion
 * error only ends the spinner.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56698$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio56698 activity;

    public Audio56698$PlaylistManagerReceiver(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, since it compares the service's
            // playlist with the old one: true when the service has none or holds the playlist
            // being replaced.
            boolean shouldSynchronize = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist));
            // Modes come from preferences so the user's choices override whatever the delivered
            // playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio56698_PlaylistManager.getCurrentPlaylist();
            // A null slot leaves the activity's playlist and views unchanged.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateModeIndicators();
                // Writes the freshly loaded playlist back through the manager's SAVE action.
                activity.savePlaylist();
                if (shouldSynchronize) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused track gets no new STATE_CHANGED here, so blinking is restarted
                // directly.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startProgressTicker();
                }
            }
        } else if ("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays; the
            // result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean shouldSynchronize = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio56698_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateModeIndicators();
                if (shouldSynchronize) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the slot was empty, because the expansion has finished either way.
            activity.hideRefreshProgress();
        } else if (!"com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.synovan.alquran30juz.Audio56698.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent
                    .getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Enum valueOf throws for a status string that is not a constant name; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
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

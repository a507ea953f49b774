/*
 * Applies the playlist manager's broadcasts to the screen: a loaded or expanded playlist replaces
 * the screen's playlist, a failed load starts an expansion, and an expansion error removes the
 * refresh progress. Both success paths read the manager's static current playlist, reapply the
 * shuffle and repeat modes stored in preferences, sync it with the player service and redraw the
 * list; only the loaded path saves it again.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56072$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio56072 activity;

    public Audio56072$PlaylistManagerReceiver(Audio56072 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String stringStatus;
        boolean serviceOnPlaylist;
        RepeatMode repeatMode;
        PlaylistMode shuffleMode;
        PlaylistStatus playlistStatus;
        Playlist currentPlaylist;

        action = intent.getAction();

        if ("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tests the service against the
            // old playlist: true when the service has no playlist or holds the one being replaced,
            // and only then is the new playlist handed to it below.
            serviceOnPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            currentPlaylist = Audio56072_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen unchanged.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                // Modes come from preferences, not from the loaded playlist, so a load keeps the
                // user's shuffle and repeat choice.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // savePlaylist republishes this playlist as the manager's current one and sends
                // the SAVE action.
                activity.savePlaylist();
                if (serviceOnPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();

                // After a reload while the player is paused on this playlist, the clock blinks as
                // it would after a Paused broadcast.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }
                }
            }
        } else if ("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A playlist that could not be loaded is rebuilt from the track resource arrays by
            // expandPlaylist.
            activity.expandPlaylist();
        } else if ("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            serviceOnPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            currentPlaylist = Audio56072_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (serviceOnPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The refresh progress is hidden even when the manager produced no playlist.
            activity.hideExpandProgress();
        } else if ("com.synovan.alquran30juz.Audio56072.PlaylistManager.broadcast.ERROR".equals(action)) {
            stringStatus = intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
            if (stringStatus != null) {
                // valueOf throws for a status name PlaylistStatus lacks; a missing STATUS extra
                // skips the switch.
                playlistStatus = PlaylistStatus.valueOf(stringStatus);
                switch (playlistStatus) {
                    // Only ERROR_EXPANDING has a reaction; other statuses leave the screen
                    // unchanged.
                    case ERROR_EXPANDING:
                        activity.hideExpandProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

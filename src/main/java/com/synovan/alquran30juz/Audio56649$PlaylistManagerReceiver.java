/*
 * Applies Audio56649_PlaylistManager results to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, the manager's current playlist replaces the activity's and takes the stored
 * repeat and shuffle modes. It is then synced to the playback service, shown in the list, and made
 * the service's playlist if the service was on the old one. A failed load falls back to
 * expandPlaylist. The end of an expansion, whether it succeeded or reported ERROR_EXPANDING, hides
 * the refresh spinner. Only the load path saves the playlist and restarts the paused-time blink.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56649$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Audio56649 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean serviceOnPlaylist;
            Playlist playlist1;
            // serviceOnPlaylist must be computed before audio.playlist is replaced, because it checks the
            // service's list against the old one. It is true when the service is bound and getPlaylist() is
            // null or getPlaylist().isSamePlaylist(audio.playlist) is true.
            if (audio.audioService == null || audio.audioService.getPlaylist() != null && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist))
            {
                serviceOnPlaylist = false;
            } else
            {
                serviceOnPlaylist = true;
            }
            // The modes come from preferences, so the stored choices override whatever the loaded
            // file carried.
            RepeatMode repeatmode = audio.getRepeatMode();
            PlaylistMode playlistmode = audio.getShuffleMode();
            playlist1 = Audio56649_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist, list and service untouched.
            if (playlist1 != null)
            {
                audio.playlist = playlist1;
                audio.playlist.setRepeatMode(repeatmode);
                audio.playlist.setPlaylistMode(playlistmode);
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListView(audio.getListView());
                audio.updateModeIndicators();
                audio.savePlaylist();
                if (serviceOnPlaylist)
                {
                    // serviceOnPlaylist is true only with a bound service, so audioService is set
                    // here. This hands the list over even if syncServicePlaylist returned early.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
                audio.refreshSeekBar();
                // refreshSeekBar ends in updatePlayPauseButtons but does not blink. A paused
                // player on this playlist gets its blinking time back here.
                if (audio.audioService != null && audio.isPlayingCurrentPlaylist() && audio.audioService.getState() == PlaybackState.Paused)
                {
                    audio.startTimeBlinking();
                }
            }
        } else
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no saved playlist loaded, the list is rebuilt from the resource arrays and the
            // spinner shows.
            audio.expandPlaylist();
        } else
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Computed before the swap, as in the LOADED branch.
            boolean serviceOnPlaylist;
            Playlist playlist;
            if (audio.audioService == null || audio.audioService.getPlaylist() != null && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist))
            {
                serviceOnPlaylist = false;
            } else
            {
                serviceOnPlaylist = true;
            }
            RepeatMode repeatmode1 = audio.getRepeatMode();
            PlaylistMode playlistmode1 = audio.getShuffleMode();
            playlist = Audio56649_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                audio.playlist = playlist;
                audio.playlist.setRepeatMode(repeatmode1);
                audio.playlist.setPlaylistMode(playlistmode1);
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListView(audio.getListView());
                audio.updateModeIndicators();
                if (serviceOnPlaylist)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            // The spinner is hidden whether or not a playlist came back.
            audio.hideRefreshProgress();
        } else
        if (!"com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws IllegalArgumentException for an unknown status. Only
                // ERROR_EXPANDING acts, and PLAYLIST_SAVED changes nothing.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                switch (playliststatus)
                {
                case ERROR_EXPANDING:
                    audio.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    public Audio56649$PlaylistManagerReceiver(Audio56649 audio56649)
    {
        super();
        audio = audio56649;
    }
}

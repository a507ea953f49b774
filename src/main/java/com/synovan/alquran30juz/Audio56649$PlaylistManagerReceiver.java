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
        String s = intent.getAction();
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            boolean flag;
            Playlist playlist1;
            // flag must be computed before audio.playlist is replaced, because it checks the
            // service's list against the old one. It is true when the service is bound and getPlaylist() is
            // null or getPlaylist().isSamePlaylist(audio.playlist) is true.
            if (audio.audioService == null || audio.audioService.getPlaylist() != null && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist))
            {
                flag = false;
            } else
            {
                flag = true;
            }
            // The stored modes overwrite whatever the loaded playlist carried.
            RepeatMode repeatmode = audio.getRepeatMode();
            PlaylistMode playlistmode = audio.getShuffleMode();
            playlist1 = Audio56649_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null)
            {
                audio.playlist = playlist1;
                audio.playlist.setRepeatMode(repeatmode);
                audio.playlist.setPlaylistMode(playlistmode);
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListView(audio.getListView());
                audio.updateModeIndicators();
                // Only a loaded list is saved back here; expansion requests set
                // SAVE_AFTER_EXPANDING instead.
                audio.savePlaylist();
                if (flag)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
                audio.refreshSeekBar();
                // Blinking restarts when the service is paused on this playlist.
                if (audio.audioService != null && audio.isPlayingCurrentPlaylist() && audio.audioService.getState() == PlaybackState.Paused)
                {
                    audio.startTimeBlinking();
                }
            }
        } else
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // When nothing could be loaded, the list is expanded from the resource arrays.
            audio.expandPlaylist();
        } else
        if ("com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            boolean flag1;
            Playlist playlist;
            if (audio.audioService == null || audio.audioService.getPlaylist() != null && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist))
            {
                flag1 = false;
            } else
            {
                flag1 = true;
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
                if (flag1)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            // The spinner is hidden even when no expanded playlist came back.
            audio.hideRefreshProgress();
        } else
        if (!"com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.synovan.alquran30juz.Audio56649.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // Only ERROR_EXPANDING hides the spinner. A STATUS that is not a PlaylistStatus name
            // makes valueOf throw.
            String s1 = intent.getStringExtra("com.synovan.alquran30juz.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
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

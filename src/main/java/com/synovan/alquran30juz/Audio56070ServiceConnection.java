/*
 * Connects the activity to the audio service once binding completes. It stores the service, sets
 * the bound flag, refreshes the playback display and makes the progress timer blink if playback is
 * paused. Next it reconciles the activity's playlist with the service's playlist, and then it
 * starts a cache refresh. On disconnect, only the bound flag is cleared.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56070ServiceConnection implements ServiceConnection
{
    final Audio56070 activity;

    Audio56070ServiceConnection(Audio56070 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a LocalBinder whose service is an AudioService, or this cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((LocalBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackState();

        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.progressTimer.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // If the service has no playlist or an empty one, it takes the activity's. Otherwise
            // the service's playlist replaces the activity's when hasSameItems says so, and the
            // adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackSettings(Audio56070.sFirstLaunch);
            }
            else if (activity.playlist.hasSameItems(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setPlaybackSettings(Audio56070.sFirstLaunch);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // pendingRestore asks for the list view to be updated, and this happens only after the
            // playlists have been reconciled.
            if (activity.pendingRestore)
            {
                activity.updatePlaylistView(activity.getListView());
            }
        }

        // This runs even when the activity has no playlist.
        activity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The audioService reference stays set, so code that checks it for null still sees a
        // service.
        activity.serviceBound = false;
    }
}

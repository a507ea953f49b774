package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the stream screen to the playback service. On connect it stores the service, then settles
 * which playlist both sides use before the UI refreshes.
 */
final class StreamServiceConnection implements ServiceConnection
{
    final Audio56070 activity;

    StreamServiceConnection(Audio56070 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is cast to LocalBinder, so the service must run in the same process.
        activity.service = (AudioService) ((LocalBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackState();
        Audio56070.refreshStatus();

        if (activity.service.getPlaybackState() == PlaybackState.Paused)
        {
            activity.showPausedState();
        }

        if (activity.playlist != null && activity.service != null)
        {
            Playlist playlist = activity.service.getPlaylist();

            // If the service has no playlist or an empty one, it takes the activity's. Otherwise
            // the service's playlist replaces the activity's when shouldReplace says so, and the
            // adapter follows it.
            if (playlist == null || playlist.getSize() == 0)
            {
                activity.service.setPlaylist(activity.playlist);
                activity.service.reload();
                activity.service.setMode(Audio56070.getPlaybackMode());
            }
            else if (activity.playlist.shouldReplace(playlist))
            {
                activity.playlist = playlist;
                activity.service.reload();
                activity.service.setMode(Audio56070.getPlaybackMode());
                Audio56070.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            Audio56070.getPlaybackMode();

            // Deferred UI state and auto-play run only after the playlist question is settled.
            if (activity.pendingRestore)
            {
                activity.applyDeferredUiState();
                activity.checkDeferredAutoPlay();
            }
        }

        activity.updateUI();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; the service reference stays assigned.
        activity.serviceBound = false;
    }
}

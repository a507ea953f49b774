package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, this stores the audio service and reconciles the activity's playlist with the one the
 * service holds. The binder must be a LocalBinder whose service is an AudioService.
 */
final class AudioServiceConnection implements ServiceConnection {

    final Audio56074 activity;

    AudioServiceConnection(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((LocalBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // A paused service is handled before the playlists are reconciled: the time blinks.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTimer.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist. A
            // non-empty one is adopted only when it holds the same items as the shown one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackSettings(Audio56074.autoplayEnabled);
            } else if (activity.playlist.hasSameItems(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setPlaybackSettings(Audio56074.autoplayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            if (activity.pendingAutoScroll) {
                activity.updateListAdapter(activity.getListView());
            }
        }

        activity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost, not on unbindService. audioService
        // keeps its last value here.
        activity.serviceBound = false;
    }
}

/*
 * Links Audio56698 to the playback service and reconciles the playlists on connect. It stores the
 * service, marks it bound and updates the seek bar, and it starts the progress ticker when
 * playback is paused. A service with no playlist, or an empty one, receives the activity's
 * playlist. If the service's playlist holds the same items, the activity adopts that instance and
 * the list adapter shows it. The cache refresh starts at the end in every case.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56698PlayerServiceConnection
        implements ServiceConnection {
    final Audio56698 activity;

    Audio56698PlayerServiceConnection(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((LocalBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startProgressTicker();
        }
        // A null activity playlist skips the syncing and the list update, but not the cache
        // refresh below.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // adopt the service's playlist when it matches the shown one
                if (activity.playlist.hasSameItems(servicePlaylist)) {
                    // From here the activity and the service share one playlist object, so a
                    // change made through either one is seen by both.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setPlaybackSettings(Audio56698.sFirstLaunch);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                // When the service has no playlist, it receives ours and then gets the same
                // refresh and settings calls as the adopt branch. A different non-empty service
                // playlist is left as it is.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaybackSettings(Audio56698.sFirstLaunch);
            }
            // Redraws the list (which may start track 0) only when needsPlaylistSync is set.
            if (activity.needsPlaylistSync) {
                activity.updatePlaylistView(activity.getListView());
            }
        }
        // This runs whether or not a playlist was synced.
        activity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}

package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the cache service's broadcasts, and unregistered in onStop. Every one
 * redraws the rows from the cache; a finished download asked to autoplay plays its item.
 */
public class Audio56698$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio56698 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCache(activity.audioCacheService);
        }
        if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
                && activity.playlist != null) {
            int position = activity.playlist.indexOfUri(
                    intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
            if (position != -1) {
                activity.playTrack(position);
            }
        }
    }
}

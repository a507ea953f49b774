package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an Audio56072 in its activity field.
 */
public class Audio56072$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio56072 activity;

    /**
     * Every cache broadcast redraws the rows from the bound cache. A finished download (or one the
     * cache already held) that was asked for with autoplay plays its track.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCache(activity.cacheService);
        }
        String action = intent.getAction();
        if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
                && activity.playlist != null) {
            int index = activity.playlist.indexOfUri(intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
            if (index != -1) {
                activity.playTrack(index);
            }
        }
    }
}

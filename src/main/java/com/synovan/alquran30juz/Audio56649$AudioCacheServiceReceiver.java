package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56649$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio56649 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every cache broadcast redraws the rows from the bound cache. A finished download (or one
        // the cache already held) that was asked for with autoplay plays its track.
        PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
        if (playlistadapter != null)
        {
            playlistadapter.setCache(audio.cacheService);
        }
        String action = intent.getAction();
        if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) && intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false) && audio.playlist != null)
        {
            int index = audio.playlist.indexOfUri(intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));
            if (index != -1)
            {
                audio.playTrackAt(index);
            }
        }
    }
}

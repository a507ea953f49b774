package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding and asks it to load this screen's own cache file on every
 * connect.
 */
final class Audio56074CacheServiceConnection implements ServiceConnection {

    final Audio56074 activity;

    Audio56074CacheServiceConnection(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose service is an AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache("Audio56074_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioCacheService reference is left set. Only the flag and the refresh task react.
        activity.cacheServiceBound = false;
        if (activity.cacheRefreshTask != null) {
            activity.cacheRefreshTask.cancel(true);
        }
    }
}

/*
 * Links the activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound and requests this screen's cache file. On disconnect it clears the flag and
 * cancels any cache refresh in progress.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56076CacheServiceConnection implements ServiceConnection {
    final Audio56076 activity;

    Audio56076CacheServiceConnection(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        this.activity.cacheServiceBound = true;
        // The cache file name is fixed for this activity.
        this.activity.audioCacheService.requestCache("Audio56076_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheServiceBound = false;
        // cancel(true) ends the refresh loop at its next isCancelled check and skips its adapter
        // update.
        if (this.activity.cacheRefreshTask != null) { this.activity.cacheRefreshTask.cancel(true); }
    }
}

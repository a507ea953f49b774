/*
 * Binds the Audio56070 screen to the audio cache service. On connect it stores the service from
 * the LocalBinder, sets cacheBound and requests this screen's cache file. On disconnect it clears
 * the flag and cancels any running Audio56070CacheRefreshTask.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56070CacheServiceConnection implements ServiceConnection
{
    final Audio56070 activity;

    Audio56070CacheServiceConnection(Audio56070 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        activity.cacheBound = true;
        // The cache file name is fixed for this screen and differs from Audio54963's.
        activity.cacheService.requestCache("Audio56070_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag is cleared before the cache refresh is cancelled.
        activity.cacheBound = false;
        if (activity.cacheRefreshTask != null) { activity.cacheRefreshTask.cancel(true); }
    }
}

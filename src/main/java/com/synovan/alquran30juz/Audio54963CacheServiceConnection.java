/*
 * Binds the Audio54963 screen to the audio cache service. On connect it stores the service taken
 * from the LocalBinder, sets cacheBound and asks the service to load this screen's cache file. On
 * disconnect it clears the flag and cancels any running cache refresh task.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio54963CacheServiceConnection implements ServiceConnection
{
    final Audio54963 activity;

    Audio54963CacheServiceConnection(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        activity.cacheBound = true;
        // The cache file name is fixed for this screen, and Audio56070 passes its own name.
        activity.cacheService.requestCache("Audio54963_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag is cleared before the refresh task is cancelled.
        activity.cacheBound = false;
        if (activity.cacheRefreshTask != null) { activity.cacheRefreshTask.cancel(true); }
    }
}

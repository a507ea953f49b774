/*
 * Connects Audio56698 to the audio cache service. On connect it stores the service taken from the
 * LocalBinder, marks it bound and asks it for the cache file Audio56698_cache.dat. On disconnect
 * it clears the flag and cancels any running cache refresh.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56698CacheServiceConnection
        implements ServiceConnection {
    final Audio56698 activity;

    Audio56698CacheServiceConnection(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast expects a LocalBinder; a binder of any other type throws ClassCastException
        // here.
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache("Audio56698_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The audioCacheService reference is left set. Only the flag and the cache refresh react.
        activity.cacheServiceBound = false;
        if (activity.cacheRefreshTask != null) activity.cacheRefreshTask.cancel(true);
    }
}

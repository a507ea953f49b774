/*
 * Tracks the cache service binding. On connect, it stores the service, sets the bound flag and
 * asks the service to load this screen's file, Audio56072_cache.dat. On disconnect, it clears the
 * flag and cancels any running refresh task, leaving the service reference set.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56072CacheServiceConnection implements ServiceConnection {

    final Audio56072 audioActivity;

    Audio56072CacheServiceConnection(Audio56072 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        audioActivity.cacheServiceBound = true;
        audioActivity.cacheService.requestCache("Audio56072_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.cacheServiceBound = false;
        if (audioActivity.cacheRefreshTask != null) { audioActivity.cacheRefreshTask.cancel(true); }
    }
}

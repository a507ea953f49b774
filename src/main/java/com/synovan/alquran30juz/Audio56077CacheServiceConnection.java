/*
 * Binds Audio56077 to the audio cache service. On connect, it takes the service instance from the
 * LocalBinder, sets cacheServiceBound and asks the service to load this activity's own cache list
 * file. On disconnect, it clears the flag and cancels any cache refresh task that is still
 * running.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56077CacheServiceConnection implements ServiceConnection {

    final Audio56077 audio;

    Audio56077CacheServiceConnection(Audio56077 parent) {
        audio = parent;
    }

    /* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for a service in the same process that returns a LocalBinder.
		LocalBinder binder = (LocalBinder)service;
		audio.audioCacheService = (AudioCacheService)binder.getService();
		audio.cacheServiceBound = true;
		
		// Hand the cache list file name to the service
		audio.audioCacheService.requestCache("Audio56077_cache.dat");
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
    public void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		if (audio.cacheRefreshTask != null) { audio.cacheRefreshTask.cancel(true); }
	}
}

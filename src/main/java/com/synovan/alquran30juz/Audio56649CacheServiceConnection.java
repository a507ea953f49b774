/*
 * Binds Audio56649 to the audio cache service. On connect, it stores the service taken from the
 * LocalBinder, sets cacheServiceBound and requests this activity's own cache list file. On
 * disconnect, it clears the flag and cancels the refresh task if one exists.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio56649CacheServiceConnection implements ServiceConnection {

    final Audio56649 audio;

    Audio56649CacheServiceConnection(Audio56649 parent) {
        audio = parent;
    }

    /* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		// Works only for a same-process service whose binder is a LocalBinder.
		LocalBinder binder = (LocalBinder)service;
		audio.cacheService = (AudioCacheService)binder.getService();
		audio.cacheServiceBound = true;
		
		// Hand the cache list file name to the service
		audio.cacheService.requestCache("Audio56649_cache.dat");
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
    public void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		if (audio.refreshTask != null) { audio.refreshTask.cancel(true); }
	}
}

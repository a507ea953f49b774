package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for Audio56075.
 */
final class Audio56075CacheServiceConnection implements ServiceConnection {

    final Audio56075 audio;

    Audio56075CacheServiceConnection(Audio56075 parent) {
        audio = parent;
    }

	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		audio.cacheServiceBound = true;
		
		// Hand the cache list file name to the service
		audio.audioCacheService.requestCache("Audio56075_cache.dat");
	}

	@Override
    public void onServiceDisconnected(ComponentName name) {
		// The refresh is stopped, but audioCacheService keeps its reference.
		audio.cacheServiceBound = false;
		audio.cancelCacheRefresh();
	}
}

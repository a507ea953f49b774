package com.synovan.alquran30juz;

/**
 * Told by an AudioCacheMap when the state of an entry changes.
 */
public interface CacheListener
{
	void onStateChanged(String fromUri, CacheState state);
}

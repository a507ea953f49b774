package com.synovan.alquran30juz;

/**
 * One entry of an AudioCacheMap. The fields are volatile because the refresh tasks read entries
 * from their background threads while the receivers change them on the main thread.
 */
public class CacheItem
{
	volatile String path = "";
	volatile CacheState state = CacheState.NONE;
	volatile boolean cached;
	volatile int progress;

	/**
	 * A new entry holding nothing, for keys the cache does not know.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public CacheState getState()
	{
		return state;
	}

	/**
	 * True once the file at the entry's path was downloaded completely (setCompleted).
	 */
	public boolean isCached()
	{
		return cached;
	}
}

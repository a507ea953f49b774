package com.synovan.alquran30juz;

import android.content.Context;

/**
 * Called by each screen in onCreate. It keeps the application Context for the static helpers that
 * are given none: CacheSettings and the cache directory of AudioCacheMap.
 */
public class AppInitializer
{
	static volatile Context context;

	public static void onCreate(Context context)
	{
		AppInitializer.context = context.getApplicationContext();
	}
}

package com.synovan.alquran30juz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The two yes/no checks of the cache code, read from any thread through the Context kept by
 * AppInitializer.
 */
public class CacheSettings
{
	private static NetworkInfo getActiveNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager)
			AppInitializer.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * True when a network is connected: downloads may start, files may be deleted and cached
	 * marks are kept.
	 */
	public static boolean isCacheEnabled()
	{
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * True when queued items may start downloading: the connected network is Wi-Fi.
	 */
	public static boolean isUpdateEnabled()
	{
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding an Audio56077 reference; onReceive takes no action.
 */
public class Audio56077$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio56077 activity;

	/**
	 * Every cache broadcast redraws the rows from the bound cache. A finished download (or one the
	 * cache already held) that was asked for with autoplay plays its track.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio56077 activity = this.activity;
		PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

		if (adapter != null) {
			adapter.setCache(activity.audioCacheService);
		}

		String action = intent.getAction();

		if (("com.synovan.alquran30juz.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.synovan.alquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				&& intent.getBooleanExtra("com.synovan.alquran30juz.extra.AUTOPLAY", false)
				&& activity.playlist != null) {
			int index = activity.playlist.indexOfUri(
					intent.getStringExtra("com.synovan.alquran30juz.extra.FROM_URI"));

			if (index != -1) {
				activity.playTrack(index);
			}
		}
	}
}

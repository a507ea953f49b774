package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding an Audio56077 reference; onReceive takes no action.
 */
public class Audio56077$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio56077 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio56077 activity = this.activity;
	}
}

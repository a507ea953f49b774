/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; it keeps the activity but reads no state
 * from it.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56077$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio56077 activity; 

	public Audio56077$SetRingtoneReceiver(Audio56077 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.synovan.alquran30juz.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

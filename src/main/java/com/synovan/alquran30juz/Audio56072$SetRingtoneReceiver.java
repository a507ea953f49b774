/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the player screen, which
 * registers it in onStart and unregisters it in onStop; onReceive compares the action with the two
 * names and changes no screen state.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56072$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio56072 activity;

    public Audio56072$SetRingtoneReceiver(Audio56072 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if (! "com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.synovan.alquran30juz.SetRingtoneService.ERROR".equals(action);
        }
    }
}

/*
 * Listens, while the activity is started, for the ringtone service's success and error broadcasts,
 * and deliberately takes no action on either of them, leaving the screen unchanged.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56698$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio56698 activity;

    public Audio56698$SetRingtoneReceiver(Audio56698 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Ringtone results need no handling here.
        if ("com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.synovan.alquran30juz.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

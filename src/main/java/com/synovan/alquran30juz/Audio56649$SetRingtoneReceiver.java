/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the activity is
 * started. onStart registers it and onStop unregisters it, and neither action changes any state or
 * view.
 */
package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56649$SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio56649 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Ringtone results are not reported to the user here.
        if (!"com.synovan.alquran30juz.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.synovan.alquran30juz.SetRingtoneService.ERROR".equals(action);
        }
    }

    public Audio56649$SetRingtoneReceiver(Audio56649 audio56649)
    {
        super();
        audio = audio56649;
    }
}

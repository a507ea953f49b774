package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio56649$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio56649 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts are ignored by this screen.
    }
}

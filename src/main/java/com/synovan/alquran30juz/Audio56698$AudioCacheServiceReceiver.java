package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity but takes no action on any broadcast.
 */
public class Audio56698$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio56698 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}

package com.synovan.alquran30juz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an Audio56072 in its activity field.
 */
public class Audio56072$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio56072 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

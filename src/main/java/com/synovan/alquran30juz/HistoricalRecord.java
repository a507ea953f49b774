package com.synovan.alquran30juz;

import android.content.ComponentName;

/**
 * One choice in ChooserHistoryModel's history: the activity chosen, when, and the weight it adds.
 */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}

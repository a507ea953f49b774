package com.synovan.alquran30juz;

import android.content.pm.ResolveInfo;

/**
 * An activity that resolves ChooserHistoryModel's intent, with the weight its history gives it.
 * Sorts heaviest first.
 */
final class ActivityRecord implements Comparable {
    final ResolveInfo resolveInfo;
    float weight;

    ActivityRecord(ChooserHistoryModel chooserhistorymodel, ResolveInfo resolveinfo) {
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object other) {
        return Float.compare(((ActivityRecord) other).weight, weight);
    }
}

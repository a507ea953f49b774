/*
 * Recomputes each activity's weight from scratch on every call: the weights are zeroed, records
 * are matched to activities by component name through a map, and the list is sorted in place by
 * ActivityRecord's own ordering.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each activity the sum of its records' weights and orders the activities heaviest first.
 * Activities with no record weigh 0 and keep their order.
 */
final class DefaultHistoryPersister implements HistoryPersister {

    /**
     * Neither argument is kept; the persister holds no state between calls.
     */
    DefaultHistoryPersister(ChooserHistoryModel chooserhistorymodel, byte byte0) {
    }

    @Override
    public final void apply(List activities, List historicalRecords) {
        Map map = new HashMap();
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            ActivityRecord activityrecord = (ActivityRecord) activities.get(i);
            // Zeroing first keeps a second apply from adding onto weights left by the previous
            // one.
            activityrecord.weight = 0.0F;
            map.put(new ComponentName(activityrecord.resolveInfo.activityInfo.packageName,
                    activityrecord.resolveInfo.activityInfo.name), activityrecord);
        }

        int recordCount = historicalRecords.size();
        for (int k = 0; k < recordCount; k++) {
            HistoricalRecord historicalrecord = (HistoricalRecord) historicalRecords.get(k);
            ActivityRecord matchedRecord = (ActivityRecord) map.get(historicalrecord.activity);
            // Records for activities no longer in the list are skipped; two records of 1.0 and 0.5
            // for one activity give it 1.5.
            if (matchedRecord != null)
                matchedRecord.weight += historicalrecord.weight;
        }

        Collections.sort(activities);
    }
}

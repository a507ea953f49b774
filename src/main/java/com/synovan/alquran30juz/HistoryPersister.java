package com.synovan.alquran30juz;

import java.util.List;

/**
 * Applies ChooserHistoryModel's history (read-only HistoricalRecords) to its ActivityRecords.
 */
interface HistoryPersister {
    void apply(List activities, List historicalRecords);
}

package com.synovan.alquran30juz;

/**
 * Told when ChooserHistoryModel is about to choose an activity; returning true vetoes the choice.
 */
interface ChooserListener {
    boolean onChooseActivity();
}

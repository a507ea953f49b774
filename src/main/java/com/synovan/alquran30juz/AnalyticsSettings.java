package com.synovan.alquran30juz;

/**
 * The app collects no analytics.
 */
final class AnalyticsSettings {

    static boolean isEnabled() {
        return false;
    }
}

package com.synovan.alquran30juz;

/**
 * Shows a number of seconds as m:ss, e.g. 75 as "1:15"; an hour or more stays in minutes.
 */
final class TimeFormatter {

    static String formatTime(int seconds) {
        int secs = seconds % 60;
        return (seconds / 60) + (secs < 10 ? ":0" : ":") + secs;
    }
}

package com.synovan.alquran30juz;

/**
 * The status line of a live stream's server: current listeners, status, peak, max, unique
 * listeners, bitrate and the song title.
 */
final class StreamMetadata {

    /** The one shared empty instance; callers compare with it by identity. */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String currentSong;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String currentSong) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.currentSong = currentSong;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    final int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the source is offline. */
    final int getStatus() {
        return status;
    }

    final int getPeakListeners() {
        return peakListeners;
    }

    final int getMaxListeners() {
        return maxListeners;
    }

    final int getUniqueListeners() {
        return uniqueListeners;
    }

    final int getBitrate() {
        return bitrate;
    }

    /** Never null; "" when no song is named. */
    final String getCurrentSong() {
        return currentSong;
    }
}

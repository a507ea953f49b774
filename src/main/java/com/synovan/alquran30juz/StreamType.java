package com.synovan.alquran30juz;

/**
 * Kind of a track, as named (in lower case) by the _track_types arrays: a file in the assets, a
 * remote audio file, a live stream, or a remote m3u or pls list that expands into its entries.
 */
public enum StreamType {
    ASSET,
    URL,
    LIVE,
    M3U,
    PLS;

    /**
     * A live stream is never downloaded and has no ringtone.
     */
    public boolean isLive() {
        return this == LIVE;
    }

    /**
     * A local track needs no download.
     */
    public boolean isLocal() {
        return this == ASSET;
    }
}

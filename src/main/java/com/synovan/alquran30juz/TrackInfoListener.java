package com.synovan.alquran30juz;

/**
 * Receives the tags read by AssetTrackInfoTask or StreamTrackInfoAsyncTask, on the main thread.
 * The info is null when the source could not be read.
 */
interface TrackInfoListener {

    void onTrackInfoLoaded(TrackInfo trackInfo);
}

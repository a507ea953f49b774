package com.synovan.alquran30juz;

/**
 * Receives the status of a live stream read by TextTrackInfoTask, on the main thread. The metadata
 * is null when the status page could not be read, and StreamMetadata.empty() when it held no
 * status line.
 */
interface MetadataListener {

    void onMetadataLoaded(StreamMetadata metadata);
}

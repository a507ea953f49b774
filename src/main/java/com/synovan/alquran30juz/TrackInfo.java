package com.synovan.alquran30juz;

import android.media.MediaMetadataRetriever;

/**
 * The tags of one track as the retriever reports them. A tag the source lacks is null.
 */
final class TrackInfo {

    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(MediaMetadataRetriever retriever) {
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    final String getArtist() {
        return artist;
    }

    final String getAlbum() {
        return album;
    }

    final String getYear() {
        return year;
    }
}

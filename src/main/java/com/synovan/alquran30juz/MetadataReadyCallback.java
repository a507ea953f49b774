/*
 * Runs when stream metadata has been loaded for an item. It removes dialog 3, writes title, stream
 * statistics and description into the activity's shared trackInfo fields, clears trackInfoItem and
 * trackInfoLoader, and then shows dialog 2, which reads those fields.
 */
package com.synovan.alquran30juz;

final class MetadataReadyCallback implements MetadataListener {

    final Audio56072 audioActivity;

    final AudioItem item;

    MetadataReadyCallback(Audio56072 activity, AudioItem trackItem) {
        audioActivity = activity;
        item = trackItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoItem = null;

        // A null result and the instance returned by StreamMetadata.empty(), compared by identity,
        // are treated alike: title only, with no stream statistics.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audioActivity.trackInfoTitle = item.getTitle();
            audioActivity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // The current song goes after a blank line only when it is non-empty; for example,
            // title "A" and song "B" give "A", an empty line, then "B".
            if (metadata.getCurrentSong().length() > 0) {
                audioActivity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getCurrentSong();
            } else {
                audioActivity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status counts as online. The five lines are joined with the platform
            // line separator and have no trailing separator.
            String onlineStatus = metadata.getStatus() != 0 ? audioActivity.getString(R.string.metadata_status_online) : audioActivity.getString(R.string.metadata_status_offline);
            audioActivity.trackInfoShoutcast = onlineStatus + lineSeparator
                + audioActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                + audioActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                + audioActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                + audioActivity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        // Artist, album and year are always blanked, and the scroll offset is reset to 0, so no
        // earlier values stay in the shared fields.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;

        audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoLoader = null;
        audioActivity.showDialog(2);
    }
}

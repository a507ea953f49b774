package com.synovan.alquran30juz;

/**
 * Builds the track-info text of a live stream from its server's status. It falls back to the item
 * title when the status is null or the empty instance.
 */
final class TextTrackInfoListener implements MetadataListener {

    final Audio56074 activity;
    final AudioItem item;

    TextTrackInfoListener(Audio56074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;

        // The comparison is by identity, so only the exact object returned by empty() counts as
        // empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // The song follows after a blank line: "Title", a blank line, then "Song".
            if (metadata.getCurrentSong().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getCurrentSong();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online. Five lines follow: status, current and unique
            // listeners, peak, max and bitrate.
            String onlineStatus = metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = onlineStatus + lineSeparator
                + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        // The flag is set before dialog 2 is shown, and the dialog's listeners clear it again.
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}

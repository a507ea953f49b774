/*
 * Receives stream metadata for one item and shows it in dialog 2. It removes dialog 3 and builds
 * the title from the item plus the current song. It also builds a multi-line stream status text
 * from the metadata. Artist, album and year are blanked, the scroll is reset, and the dialog is
 * marked as showing.
 */
package com.synovan.alquran30juz;

final class Audio56076MetadataHandler implements MetadataListener {
    final Audio56076 activity;
    final AudioItem item;

    Audio56076MetadataHandler(Audio56076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        // A null result and the shared empty instance, compared by reference, both give the plain
        // item title and blank stream text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // On Android the platform separator is "\n".
            String eol = System.getProperty("line.separator");
            // Example: title "A" with current song "B" gives "A", a blank line, then "B"; an empty
            // song leaves just "A".
            if (metadata.getCurrentSong().length() > 0) {
                this.activity.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(eol).append(eol)
                        .append(metadata.getCurrentSong()).toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the separator: status, current and unique listeners (in that
            // argument order), peak, max and bitrate. Any non-zero status reads as online.
            this.activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
                            : this.activity.getString(R.string.metadata_status_offline))
                    .append(eol)
                    .append(this.activity.getString(R.string.metadata_current_listeners, new Object[] {
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()) })).append(eol)
                    .append(this.activity.getString(R.string.metadata_peak_listeners,
                            new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(eol)
                    .append(this.activity.getString(R.string.metadata_max_listeners,
                            new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(eol)
                    .append(this.activity.getString(R.string.metadata_bitrate, new Object[] {
                            Integer.valueOf(metadata.getBitrate()) })).toString();
        }
        // Artist, album and year are always blank for stream metadata.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Clearing the loader makes a later cancel of its dialog a no-op.
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(2);
    }
}

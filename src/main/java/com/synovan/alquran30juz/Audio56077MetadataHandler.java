/*
 * Receives stream metadata for one item and shows it in dialog 2. It removes dialog 3 and sets the
 * title, adding the current song when there is one. It builds a stream status text from the
 * metadata, blanks artist, album and year, resets the scroll and marks the dialog as showing.
 */
package com.synovan.alquran30juz;

final class Audio56077MetadataHandler implements MetadataListener {
	final Audio56077 activity;
	final AudioItem item;

	Audio56077MetadataHandler(Audio56077 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		// Null and the shared empty instance, compared by reference, both give the plain title and
		// no stream text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			String eol = System.getProperty("line.separator");
			// Example: title "A" with song "B" gives "A", an empty line, then "B"; an empty song
			// leaves "A".
			if (metadata.getCurrentSong().length() > 0) {
				activity.trackInfoTitle = new StringBuilder().append(item.getTitle())
						.append(eol).append(eol).append(metadata.getCurrentSong())
						.toString();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the separator: status, current and unique listeners in that
			// argument order, peak, max and bitrate. Any non-zero status reads as online.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity
							.getString(R.string.metadata_status_online)
							: activity
									.getString(R.string.metadata_status_offline))
					.append(eol)
					.append(activity.getString(
							R.string.metadata_current_listeners,
							new Object[] { Integer.valueOf(metadata.getCurrentListeners()),
									Integer.valueOf(metadata.getUniqueListeners()) }))
					.append(eol)
					.append(activity.getString(R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
					.append(eol)
					.append(activity.getString(R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
					.append(eol)
					.append(activity.getString(R.string.metadata_bitrate,
							new Object[] { Integer.valueOf(metadata.getBitrate()) }))
					.toString();
		}
		// Stream metadata never fills artist, album or year.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Clearing the loader makes a later cancel of its dialog a no-op.
		activity.trackInfoLoader = null;
		activity.showDialog(2);
	}
}

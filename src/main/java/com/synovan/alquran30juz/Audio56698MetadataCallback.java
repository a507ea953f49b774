/*
 * Builds Audio56698's track-info text from the stream metadata loaded for one AudioItem and then
 * shows dialog 2. It first closes dialog 3 and clears trackInfoItem. It clears trackInfoTask last,
 * so the cancel listener no longer has a task to cancel. Artist, album and year are always left
 * blank here.
 */
package com.synovan.alquran30juz;

final class Audio56698MetadataCallback
        implements MetadataListener {
    final Audio56698 activity;
    final AudioItem item;

    Audio56698MetadataCallback(Audio56698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // Both null and the shared empty() instance mean nothing was read. The identity test
        // matches only that one instance.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // With a current song, two line separators split it from the title. For example, title
            // Radio and song X give Radio, a blank line, then X.
            if (streammetadata.getCurrentSong().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getCurrentSong()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            String s1;
            // A status of 0 reads as offline; any other value reads as online.
            if (streammetadata.getStatus() != 0)
                s1 = activity.getString(R.string.metadata_status_online);
            else
                s1 = activity.getString(R.string.metadata_status_offline);
            // Five lines joined by the line separator: status, current and unique listeners, peak,
            // max, then bitrate. Each line is formatted by its own string resource.
            activity.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())})).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streammetadata.getPeakListeners())})).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streammetadata.getMaxListeners())})).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streammetadata.getBitrate())})).toString();
        } else {
            // Without metadata, only the item's title is shown and the stream section stays empty.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes the scroll runnable open the dialog at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}

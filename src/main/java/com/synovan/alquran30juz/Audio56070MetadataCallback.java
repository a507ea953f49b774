/*
 * Builds the Audio56070 track info dialog from stream metadata once the metadata loads. A usable
 * result appends the current song to the title and builds a five-line text from the online status,
 * the listener counts and the bitrate. A null or empty result uses just the item's title. In both
 * cases the artist, album and year are cleared, the loading dialog (id 3) is removed and the info
 * dialog (id 2) opens.
 */
package com.synovan.alquran30juz;

final class Audio56070MetadataCallback implements MetadataListener
{
    final Audio56070 activity;
    final AudioItem item;

    Audio56070MetadataCallback(Audio56070 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata result)
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;

        // For null or the empty result (compared by reference), only the item title is shown
        // and the notes are empty.
        if (result == null || result == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else
        {
            // Lines are joined with the platform line separator.
            String newline = System.getProperty("line.separator");

            if (result.getCurrentSong().length() > 0)
            {
                // Example: title "Station" and song "Song" give "Station", a blank line, then
                // "Song". An empty song name leaves just the title.
                activity.trackInfoTitle = item.getTitle() + newline + newline + result.getCurrentSong();
            }
            else
            {
                activity.trackInfoTitle = item.getTitle();
            }

            String status;

            // Any nonzero status counts as online.
            if (result.getStatus() != 0)
            {
                status = activity.getString(R.string.metadata_status_online);
            }
            else
            {
                status = activity.getString(R.string.metadata_status_offline);
            }

            // The current-listeners string takes two numbers, the current listeners and then the
            // unique listeners.
            String str2 = activity.getString(R.string.metadata_current_listeners,
                Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()));
            String str3 = activity.getString(R.string.metadata_peak_listeners,
                Integer.valueOf(result.getPeakListeners()));
            String str4 = activity.getString(R.string.metadata_max_listeners,
                Integer.valueOf(result.getMaxListeners()));
            String str5 = activity.getString(R.string.metadata_bitrate,
                Integer.valueOf(result.getBitrate()));

            // The lines always come in this order: status, current and unique listeners, peak, max
            // and bitrate. No separator follows the last line.
            activity.trackInfoShoutcast = status + newline + str2 + newline + str3 + newline + str4 + newline + str5;
        }

        // Stream metadata carries no artist, album or year, so these are always cleared.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The loader reference is dropped only after every field is set.
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }
}

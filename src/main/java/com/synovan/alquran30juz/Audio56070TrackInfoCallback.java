/*
 * Takes a finished track info lookup for one item, removes dialog 3, fills the activity's
 * trackInfo fields from the item and the result, and then shows dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56070TrackInfoCallback implements TrackInfoListener
{
    final Audio56070 activity;
    final AudioItem item;

    Audio56070TrackInfoCallback(Audio56070 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // The shoutcast field is always blanked, and the description comes from the item, not from
        // the result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resets the saved scroll offset, so dialog 2 opens scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Once the loader is cleared, a later cancel of the loading dialog finds nothing to stop.
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }
}

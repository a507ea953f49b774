/*
 * Fills the Audio54963 track info fields once a TrackInfo load finishes. It then replaces the
 * loading dialog (id 3) with the info dialog (id 2). The title and description always come from
 * the captured item, and the artist, album and year come from the result.
 */
package com.synovan.alquran30juz;

final class Audio54963TrackInfoCallback implements TrackInfoListener
{
    final Audio54963 activity;
    final AudioItem item;

    Audio54963TrackInfoCallback(Audio54963 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        // The loading dialog is removed before dialog 2 is shown, so the two are not open
        // together.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (info != null)
        {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackInfoYear = "";
        }

        // TrackInfo carries no shoutcast text, so that text is always cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The info dialog opens scrolled to the top, and the loader reference is dropped only
        // after all the fields are set.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }
}

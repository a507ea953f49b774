package com.synovan.alquran30juz;

/**
 * Opens the info dialog (id 2) with only title and details. Artist, album, year and shoutcast
 * text stay empty.
 */
final class Audio54963TrackInfoRunnable implements Runnable
{
    final Audio54963 activity;
    final AudioItem item;

    Audio54963TrackInfoRunnable(Audio54963 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Closes the loading dialog (id 3) and drops the pending request before dialog 2 opens.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

package com.synovan.alquran30juz;

/**
 * Opens the info dialog (id 2) with only title and details. Artist, album, genre and notes stay
 * empty.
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
        activity.cacheRefreshTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackNotes = "";
        activity.trackDetails = item.getDescription();
        activity.scrollPosition = 0;
        activity.dialogPending = true;
        activity.showDialog(2);
    }
}

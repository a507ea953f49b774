package com.synovan.alquran30juz;

/**
 * Handles the track info result for one item. It closes the loading dialog (id 3) and opens the
 * info dialog (id 2).
 */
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
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (info != null)
        {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackGenre = info.getYear();
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }

        activity.trackNotes = "";
        activity.trackDetails = item.getDescription();
        activity.scrollPosition = 0;
        // Set just before showing. DismissCancelListener and DialogClickListener clear it when the
        // dialog closes.
        activity.dialogPending = true;
        activity.cacheRefreshTask = null;
        activity.showDialog(2);
    }
}

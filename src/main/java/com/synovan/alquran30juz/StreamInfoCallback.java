package com.synovan.alquran30juz;

/**
 * Handles the track info result for one item. It closes the loading dialog (id 3) and opens the
 * info dialog (id 2).
 */
final class StreamInfoCallback implements TrackInfoListener
{
    final Audio56070 activity;
    final AudioItem item;

    StreamInfoCallback(Audio56070 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.clearInfoRequest();
        activity.trackTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (info != null)
        {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackGenre = info.getGenre();
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }

        activity.trackNotes = "";
        activity.trackDetails = item.getDetails();
        activity.cancelDismissMonitor();
        // Set just before showing. The dialog listeners clear it again when the dialog closes.
        activity.dialogPending = true;
        activity.resetInfoTask();
        activity.showDialog(2);
    }
}

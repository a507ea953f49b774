package com.synovan.alquran30juz;

/**
 * Handles the track info result for one item. It closes the loading dialog (id 3) and opens the
 * info dialog (id 2).
 */
final class TrackInfoCallback implements TrackInfoListener
{
    final Audio54963 activity;
    final AudioItem item;

    TrackInfoCallback(Audio54963 activity, AudioItem item)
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
        // Set just before showing. DismissCancelListener and DialogClickListener clear it when the
        // dialog closes.
        activity.dialogPending = true;
        activity.resetInfoTask();
        activity.showDialog(2);
    }
}

/*
 * Fills Audio56698's track-info fields from a loaded TrackInfo for one AudioItem and then shows
 * dialog 2. It first closes dialog 3 and clears trackInfoItem. It also clears trackInfoTask, so a
 * later cancel finds no task left to stop.
 */
package com.synovan.alquran30juz;

final class Audio56698TrackInfoCallback
        implements TrackInfoListener {
    final Audio56698 activity;
    final AudioItem item;

    Audio56698TrackInfoCallback(Audio56698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year beside the
        // item's own title and description.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo
                    .getArtist();
            activity.trackInfoAlbum = trackInfo
                    .getAlbum();
            activity.trackInfoYear = trackInfo
                    .getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes the scroll runnable start the new dialog at the top instead of at an earlier
        // offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}

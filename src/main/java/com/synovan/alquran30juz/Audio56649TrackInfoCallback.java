/*
 * Fills Audio56649's track-info fields from a loaded TrackInfo for one AudioItem and then shows
 * dialog 2. It first closes dialog 3 and clears pendingTrackItem. It also clears trackInfoLoader,
 * so a later cancel finds no loader to cancel.
 */
package com.synovan.alquran30juz;

final class Audio56649TrackInfoCallback
        implements TrackInfoListener {
    final Audio56649 activity;
    final AudioItem item;

    Audio56649TrackInfoCallback(Audio56649 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year beside the
        // item's own title and description.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo
                    .getArtist();
            activity.trackInfoAlbum = trackinfo
                    .getAlbum();
            activity.trackInfoYear = trackinfo
                    .getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero makes the scroll runnable put the new dialog at the top rather than at an earlier
        // offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }
}

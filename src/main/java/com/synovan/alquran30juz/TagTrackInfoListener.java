package com.synovan.alquran30juz;

/**
 * Fills the track-info fields from the tags read from an asset or a remote file, then swaps dialog
 * 3 for dialog 2. A null trackInfo leaves artist, album and year as "" rather than null.
 */
final class TagTrackInfoListener implements TrackInfoListener {

    final Audio56074 activity;
    final AudioItem item;

    TagTrackInfoListener(Audio56074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Stream text is cleared because this path carries no stream status.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}

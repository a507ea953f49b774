package com.synovan.alquran30juz;

/**
 * The asset could not be opened: fills the track-info fields from the item alone, with artist,
 * album, year and stream text empty, then shows dialog 2.
 */
final class TrackInfoFailedRunnable implements Runnable {

    final Audio56074 activity;
    final AudioItem item;

    TrackInfoFailedRunnable(Audio56074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.infoTask = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

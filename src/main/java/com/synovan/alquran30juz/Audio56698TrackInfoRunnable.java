/*
 * Presents the item's info without any lookup: it closes dialog 3, drops the pending item and
 * task, and opens dialog 2, leaving the same fields that Audio56698TrackInfoCallback leaves for a
 * null result.
 */
package com.synovan.alquran30juz;

/**
 * Shows dialog 2 with only title and description. Every other info field is blanked.
 */
final class Audio56698TrackInfoRunnable
        implements Runnable {
    final Audio56698 activity;
    final AudioItem item;

    Audio56698TrackInfoRunnable(Audio56698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Read back by Audio56698ScrollToPositionRunnable, so the info view opens at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

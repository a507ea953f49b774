/*
 * Swaps the waiting dialog 3 for the info dialog 2 when only the item's own data is available,
 * first detaching the pending lookup.
 */
package com.synovan.alquran30juz;

/**
 * Shows dialog 2 with only title and description. Every other info field is blanked.
 */
final class Audio56649TrackInfoRunnable
        implements Runnable {
    final Audio56649 activity;
    final AudioItem item;

    Audio56649TrackInfoRunnable(Audio56649 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        // With the loader cleared, Audio56649TrackInfoCancelListener finds no task, so a later
        // cancel does nothing.
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's cancel and dismiss listeners reset it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

/*
 * Removes dialog 3, resets the Audio56072 activity's track-info fields to the item's title and
 * description, blanks artist, album, year and stream text, clears trackInfoItem and
 * trackInfoLoader, and shows dialog 2. This matches the no-metadata path of MetadataReadyCallback
 * but performs no metadata lookup.
 */
package com.synovan.alquran30juz;

final class PlayTrackDelayedRunnable implements Runnable {
    final Audio56072 audioActivity;
    final AudioItem item;

    PlayTrackDelayedRunnable(Audio56072 activity, AudioItem trackItem) {
        audioActivity = activity;
        item = trackItem;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoItem = null;
        audioActivity.trackInfoLoader = null;

        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;

        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}

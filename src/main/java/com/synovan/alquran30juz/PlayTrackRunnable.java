/*
 * Does the same reset-and-show sequence as PlayTrackDelayedRunnable, but on an Audio56070
 * activity: it removes dialog 3, takes the title and description from the item, blanks the other
 * track-info fields, resets the scroll offset to 0, and shows dialog 2.
 */
package com.synovan.alquran30juz;

final class PlayTrackRunnable implements Runnable {

    final Audio56070 audioActivity;

    final AudioItem item;

    PlayTrackRunnable(Audio56070 activity, AudioItem trackItem) {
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

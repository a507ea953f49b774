/*
 * Takes a finished track info lookup for one item, removes dialog 3, stores the item's and the
 * result's details in the activity's trackInfo fields, and then shows dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56072TrackInfoCallback implements TrackInfoListener {

    final Audio56072 audioActivity;

    final AudioItem item;

    Audio56072TrackInfoCallback(Audio56072 activity, AudioItem trackItem) {
        audioActivity = activity;
        item = trackItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoItem = null;

        audioActivity.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with empty artist, album and year.
        if (trackInfo != null) {
            audioActivity.trackInfoArtist = trackInfo.getArtist();
            audioActivity.trackInfoAlbum = trackInfo.getAlbum();
            audioActivity.trackInfoYear = trackInfo.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }

        // The shoutcast field is always blanked, and the scroll offset is reset to the top.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;

        audioActivity.showingTrackInfo = true;
        // Once the loader is cleared, a later cancel of the loading dialog finds nothing to stop.
        audioActivity.trackInfoLoader = null;
        audioActivity.showDialog(2);
    }
}

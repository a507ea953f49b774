/*
 * Receives the loaded track info for one item and shows it. It removes dialog 3, fills the
 * activity's trackInfo fields from the item and the result, clears the loader and shows dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56075TrackInfoHandler implements TrackInfoListener {
    final Audio56075 activity;
    final AudioItem item;

    Audio56075TrackInfoHandler(Audio56075 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Stream text is always blank for plain track info.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Clearing the loader means a later cancel of its dialog does nothing.
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(2);
    }
}

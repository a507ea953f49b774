/*
 * Runnable that shows track info from the item alone. It removes dialog 3, drops the loader state,
 * sets the title and description from the item, blanks artist, album, year and stream text, and
 * shows dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56075PlayTrackTask implements Runnable {
    final Audio56075 activity;
    final AudioItem item;

    Audio56075PlayTrackTask(Audio56075 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Zero puts the info view at its top, because the scroll runnable reads this value.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

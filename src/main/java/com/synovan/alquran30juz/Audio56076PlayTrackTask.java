/*
 * Runnable that shows track info using only the item. It removes dialog 3, drops the loader state,
 * sets the title and description from the item, blanks the other fields and shows dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56076PlayTrackTask implements Runnable {
    final Audio56076 activity;
    final AudioItem item;

    Audio56076PlayTrackTask(Audio56076 activity, AudioItem item) {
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
        // Zero scroll opens the info view at its top, because the scroll runnable reads this
        // field.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

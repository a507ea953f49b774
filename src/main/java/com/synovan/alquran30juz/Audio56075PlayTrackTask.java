package com.synovan.alquran30juz;

/**
 * Shows the same dialog as a finished lookup, but without one. Only title and description are
 * filled, and every other field is emptied.
 */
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
        Audio56075.access$4400(this.activity);
        Audio56075.access$5100(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio56075.access$4800(this.activity);
        // Set just before dialog 2 opens.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

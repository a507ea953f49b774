package com.synovan.alquran30juz;

/**
 * Shows dialog 2 with only title and description. Every other info field is blanked.
 */
final class TrackInfoRunnable3
        implements Runnable {
    final Audio56649 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio56649 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio56649.access$4400(activity);
        Audio56649.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio56649.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

package com.synovan.alquran30juz;

/**
 * Fills the track info fields from a loaded TrackInfo and replaces dialog 3 with dialog 2.
 */
final class Audio56077TrackInfoCallback
implements TrackInfoListener {

    final Audio56077   audio;
    final AudioItem item;

    Audio56077TrackInfoCallback(Audio56077 parent, AudioItem item) {
        audio = parent;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        // Remove the dialog from the screen
        audio.removeDialog(3);
        
        // Disable further cancellations
        audio.trackInfoItem = null;
        
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year left empty.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            // Nothing was found
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast text is always cleared so text from an earlier stream does not reappear.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        
        // Show the music track info dialog
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog; DialogOkListener and Audio56077DialogCancelListener clear it.
        audio.showingTrackInfo = true;
        audio.trackInfoLoader = null;
        audio.showDialog(2);
    }
}

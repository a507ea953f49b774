/*
 * Shows track info for an item without any fetched metadata. It removes dialog 3 and nulls the
 * pending item and loader so no later cancel acts on them. It then takes the title and description
 * from the item, empties the other fields, scrolls back to the top and opens dialog 2.
 */
package com.synovan.alquran30juz;

final class Audio56077TrackInfoRunnable
  implements Runnable {

    final Audio56077   audio;
    final AudioItem item;

    Audio56077TrackInfoRunnable(Audio56077 parent, AudioItem item) {
        audio = parent;
        this.item = item;
    }

	@Override
	public void run() {
		// Remove the dialog from the screen
        audio.removeDialog(3);
        
        // Disable further cancellations
        audio.trackInfoItem = null;
        audio.trackInfoLoader = null;
        
        // Change the track info data
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

package com.synovan.alquran30juz;

/**
 * Builds the track info dialog for a stream, showing the title plus song title and a status block
 * of listener counts and bitrate.
 */
final class Audio56649MetadataCallback implements MetadataListener {

    final Audio56649 audio;
    final AudioItem item;
    
    Audio56649MetadataCallback(Audio56649 parent, AudioItem item) {
        audio = parent;
        this.item = item;
    }
    
    @Override
    public void onMetadataLoaded(StreamMetadata metadata) {
        // Remove the dialog from the screen
        audio.removeDialog(3);
        
        // Disable further cancellations
        audio.pendingTrackItem = null;
        
        // This is an identity comparison, so only the exact instance returned by empty() takes the
        // fallback.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            // Fall back to just showing the item title
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            // Format the track info string to show a title
            // and the shoutcast specific metadata
            final String BR = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder();
            
            // With a song title the text reads item title, a blank line, then the song title, e.g.
            // "Station", "", "Song".
            if (metadata.getCurrentSong().length() > 0) {
                sb.append(item.getTitle());
                sb.append(BR).append(BR);
                sb.append(metadata.getCurrentSong());
                audio.trackInfoTitle = sb.toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // Remember to always get string resources with getString()
            // based on the owning activity.
            sb = new StringBuilder();
            // Any nonzero stream status counts as online. The block has five lines: status,
            // current and unique listeners, peak, max and bitrate.
            sb.append(metadata.getStatus() != 0 ? 
                        audio.getString(R.string.metadata_status_online) :
                        audio.getString(R.string.metadata_status_offline) )
              .append(BR).append(audio.getString(R.string.metadata_current_listeners,
                        metadata.getCurrentListeners(), metadata.getUniqueListeners()))
              .append(BR).append(audio.getString(R.string.metadata_peak_listeners,
                        metadata.getPeakListeners()))
              .append(BR).append(audio.getString(R.string.metadata_max_listeners,
                        metadata.getMaxListeners()))
              .append(BR).append(audio.getString(R.string.metadata_bitrate,
                        metadata.getBitrate()));

            audio.trackInfoShoutcast = sb.toString();
        }
        
        // Leave the other sections blank
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        
        // Show the music track info dialog
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The loader is reset only after the flag is set, just before the dialog is shown.
        audio.trackInfoLoader = null;
        audio.showDialog(2);
    }
}

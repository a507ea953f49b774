/*
 * Runs on a background thread to bring each playlist track's cache entry in line with the cache
 * settings, the cached files and, when the playback service is bound, the service's current track.
 * It resets stale completed entries, starts queued downloads and moves playing and streaming
 * states onto the current track. The Boolean result tells onPostExecute, on the UI thread, whether
 * to notify the list adapter. The cache service connection cancels this task when the service
 * disconnects.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio56076CacheRefreshTask extends AsyncTask {
    /**
     * Has to be set before execute, because it is dereferenced without a check.
     */
    Audio56076 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // A missing playlist or cache service leaves everything untouched and returns false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
        } else {
            boolean keepCache = CacheSettings.isCacheEnabled();
            boolean queueDownloads = CacheSettings.isUpdateEnabled();
            if (this.activity.audioService != null) {
                boolean playlistIsLoaded;
                AudioItem currentTrack;
                int trackCount;
                int i;
                String trackUri;
                CacheState cacheState;
                // The current track counts only when the service is playing this same playlist;
                // otherwise AudioItem.empty() is used, and the block that sets playing states is
                // skipped anyway.
                playlistIsLoaded = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                currentTrack = playlistIsLoaded ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                trackCount = this.activity.playlist.size();
                // Cancelling stops the loop early, and earlier cache writes remain.
                for (i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem listingItem = this.activity.playlist.getItem(i);
                    if (listingItem != null) {
                        boolean isCurrentTrack;
                        cacheState = null;
                        trackUri = listingItem.getUri();
                        isCurrentTrack = AudioItem.areSame(listingItem, currentTrack);
                        if (this.activity.audioCacheService.contains(trackUri)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUri);
                            // A completed entry is reset unless the cache is usable and the file is present
                            if (cacheItem.isCached() && (!keepCache || !this.activity.isTrackCached(trackUri))) {
                                this.activity.audioCacheService.setCompleted(trackUri, false);
                                changed = true;
                            }
                            cacheState = cacheItem.getState();
                            // A download request leaves changed false, so it alone triggers no
                            // redraw.
                            if (queueDownloads && cacheState == CacheState.QUEUED) {
                                if (listingItem.isDownloadable() && !listingItem.getStreamType().isLocal()) {
                                    this.activity.audioCacheService.downloadAudio(listingItem.getUri(), false,
                                            false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!playlistIsLoaded || !isCurrentTrack)) {
                                this.activity.audioCacheService.setState(trackUri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Applies whether or not the track has a cache entry. Playing wins over
                        // paused, and when the service is neither, nothing is written.
                        if (playlistIsLoaded && isCurrentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(trackUri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setState(trackUri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(trackUri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the completed-flag reset is done.
                int trackCount = this.activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem listingItem = this.activity.playlist.getItem(i);
                    if (listingItem != null) {
                        String trackUri = listingItem.getUri();
                        if (this.activity.audioCacheService.contains(trackUri)
                                && this.activity.audioCacheService.getItem(trackUri).isCached()
                                && (!keepCache || !this.activity.isTrackCached(trackUri))) {
                            this.activity.audioCacheService.setCompleted(trackUri, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // True if any reset or state write was issued, even one that repeated the current value.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * The adapter is notified only for a reported change on a task that is not cancelled; a null
     * adapter is skipped.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Reconciles the cache entries of the activity's playlist on a background thread, then redraws the
 * list if anything changed. doInBackground reads the cache and update settings once and walks the
 * playlist until it ends or the task is cancelled. It resets completed entries whose cache is off
 * or whose file is gone. When the playback service is bound, it also starts queued downloads and
 * moves the playing and streaming states onto the service's current track. The Boolean result
 * reaches onPostExecute on the UI thread, which notifies the list adapter.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio56075CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground dereferences it with no null check.
     */
    Audio56075 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
        } else {
            boolean keepCache = CacheSettings.isCacheEnabled();
            boolean queueDownloads = CacheSettings.isUpdateEnabled();
            if (this.activity.audioService != null) {
                boolean playlistIsLoaded;
                AudioItem currentTrack;
                int listCount;
                int i;
                String trackUri;
                CacheState cacheState;
                // Only a playlist the service has loaded can hold the current track; otherwise
                // currentTrack is AudioItem.empty(), and the playing-state block below is skipped
                // because playlistIsLoaded is false.
                playlistIsLoaded = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                currentTrack = playlistIsLoaded ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                listCount = this.activity.playlist.size();
                // Cancelling ends the walk early, and cache changes already made are kept.
                for (i = 0; i < listCount && !isCancelled(); i++) {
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
                            // Starting a download does not set changed, so on its own it causes no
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
                        // Runs even for a track with no cache entry. Playing is checked before
                        // paused, and a service that is neither leaves the state alone.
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
                // Without the playback service only the completed flag is reset, and playing
                // states are left as they are.
                int listCount = this.activity.playlist.size();
                for (int i = 0; i < listCount && !isCancelled(); i++) {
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
        // True when any reset or state change was issued, even one that wrote the value already
        // held.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Redraws only when the background pass reported a change and the task was not cancelled; a
     * missing adapter is skipped.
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

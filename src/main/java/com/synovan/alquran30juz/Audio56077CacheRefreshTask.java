/*
 * Reconciles each playlist item's cache entry with the player off the UI thread, and returns
 * whether anything changed. It clears the cached flag where the availability check fails, starts
 * downloads for queued items when updates are enabled, resets stale playing or streaming entries
 * to stopped, and stamps the service's current item as streaming, playing or paused. Without a
 * bound audio service, only the cached-flag check runs. onPostExecute, back on the UI thread,
 * refreshes the list adapter only if the run changed something and was not cancelled.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio56077CacheRefreshTask extends AsyncTask {
    
    /**
     * Not set by any constructor, so the creator must assign it before execute; both phases
     * dereference it without a null check.
     */
    Audio56077 audio;

    protected final Object doInBackground(Object... params) {
        // Stays false when the playlist or cache service is missing, so the adapter is then left
        // untouched.
        boolean changed = false;
        if(audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
        } else {
            // Both settings are read once per run, so a change made during a run takes effect on
            // the next refresh.
            boolean available = CacheSettings.isCacheEnabled();
            boolean canDownload = CacheSettings.isUpdateEnabled();
            if(audio.audioService != null) {
                // Playback states apply only when the service holds this same playlist; otherwise
                // current is AudioItem.empty().
                boolean match = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem current = match ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                // Checking isCancelled on each pass lets cancel(true) stop between items; states
                // already written stay written.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        boolean isCurrent = AudioItem.areSame(item, current);
                        // Only entries already known to the cache service are adjusted here, but
                        // the current-item stamping below runs even for ids the service does not
                        // contain.
                        if(audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            // The cached flag is dropped when the network is unavailable or
                            // isTrackCached fails for that id.
                            if(cacheItem.isCached() && !(available && audio.isTrackCached(id))) {
                                audio.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With updates enabled, a QUEUED item that is downloadable and not
                            // local starts downloading. With updates disabled, a QUEUED item
                            // reaches the else-if, matches neither state and is left alone.
                            if(canDownload && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getStreamType().isLocal()) {
                                    audio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!match || !isCurrent)) {
                                audio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the STOPPED reset, so the current item ends with its
                        // live state. A player that is neither playing nor paused leaves the state
                        // as it was.
                        if(match && isCurrent) {
                            if(audio.audioService.isPlaying()) {
                                if(audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    
                }
                                
            } else {
            
                // With no audio service, there is no current item to compare against, so no
                // downloads or playback states are touched.
                int count = audio.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        if(audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            if(cacheItem.isCached() && !(available && audio.isTrackCached(id))) {
                                audio.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask hands results around as Object; onPostExecute casts it
        // back.
        return new Boolean(changed);
    }
    
    protected final void onCancelled()
    {
    }    

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue())
        {
            // Assumes the list adapter is a BaseAdapter; it is null when none has been set.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
  
}

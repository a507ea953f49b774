/*
 * Background pass that aligns the cache service's per-item states with what the audio service is
 * doing, returning a Boolean change flag. A cached flag is dropped where the availability check
 * fails, and queued downloadable non-local items are downloaded when updates are enabled. Playing
 * or streaming marks left on items other than the service's current one become STOPPED, while the
 * current item gets its live state. With no audio service, only the cached-flag check runs.
 * onPostExecute notifies the list adapter only for an uncancelled run that changed something.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio56649CacheRefreshTask extends AsyncTask {

    /**
     * Assigned by the creator after construction; doInBackground and onPostExecute dereference it
     * directly.
     */
    Audio56649 activity;

    Audio56649CacheRefreshTask() {
    }

    // Brings the cache states of the playlist items in line with the player;
    // returns whether any state changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        // Assigned on every branch; it becomes true only when a setCompleted or setState call is
        // made.
        boolean changed;
        if (activity.playlist != null && activity.cacheService != null) {
            // Read once per run; later changes to either setting apply only on the next refresh.
            boolean connected = CacheSettings.isCacheEnabled();
            boolean wifiConnected = CacheSettings.isUpdateEnabled();
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // Checking isCancelled between items lets a cancel(true) from the service
                // connection end the loop early; states already written are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String uri = audioItem.getUri();
                        boolean isCurrent = AudioItem.areSame(audioItem, currentItem);
                        if (activity.cacheService.contains(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A cached entry stays cached only if connected and isTrackCached
                            // returns true for its URL.
                            if (cacheItem.isCached() && !(connected && activity.isTrackCached(uri))) {
                                activity.cacheService.setCompleted(uri, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // When updates are disabled, a QUEUED entry falls to the else-if,
                            // matches neither state and stays queued.
                            if (wifiConnected && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getStreamType().isLocal()) {
                                    activity.cacheService.downloadAudio(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.cacheService.setState(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This comes after the STOPPED reset, so the current item is left with its
                        // live state. It applies even when the cache service does not contain the
                        // URI, and a player that is neither playing nor paused changes nothing.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setState(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String uri = audioItem.getUri();
                        // Without an audio service there is no current item, so only the
                        // cached-flag check runs.
                        if (activity.cacheService.contains(uri) && activity.cacheService.getItem(uri).isCached() && !(connected && activity.isTrackCached(uri))) {
                            activity.cacheService.setCompleted(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        // Boxed for the raw AsyncTask, which passes results as Object to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled or unchanged run leaves the list as drawn.
        if (isCancelled() || !result.booleanValue()) {
            return;
        }
        // The adapter is assumed to be a BaseAdapter; null means no list adapter is set yet.
        BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
        if (baseadapter != null) {
            baseadapter.notifyDataSetChanged();
        }
    }
}

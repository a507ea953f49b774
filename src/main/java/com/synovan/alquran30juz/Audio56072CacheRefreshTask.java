/*
 * Reconciles the cache service's per-item records with the playlist and the audio service on a
 * background thread, then redraws the list if any record changed. For each item the cache knows,
 * it clears stale cached flags, starts queued downloads, and resets playing or streaming marks on
 * items that are not current. With an audio service, it also marks the current item as playing,
 * streaming or paused. The audioActivity field must be set before execute, because doInBackground
 * reads it without a null check.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Audio56072CacheRefreshTask extends AsyncTask {

    Audio56072 audioActivity;

    @Override
    protected final Object doInBackground(Object[] args) {
        // Set to true by any setCompleted or setState call below. It becomes the task's result and
        // decides whether onPostExecute redraws the list.
        boolean refreshUI = false;
        if (audioActivity.playlist != null && audioActivity.cacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean updateEnabled = CacheSettings.isUpdateEnabled();
            if (audioActivity.audioService != null) {
                boolean isPlaylistTrack = audioActivity.playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
                // When the service plays a different playlist, nowPlaying is the empty item. Since
                // isCurrentItem is acted on only together with isPlaylistTrack, no item here is
                // treated as current.
                AudioItem nowPlaying = isPlaylistTrack ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = audioActivity.playlist.size();
                // The size is read once, and isCancelled is checked before each item. A cancel
                // therefore stops the loop between items, and changes already made are kept.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = audioActivity.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        boolean isCurrentItem = AudioItem.areSame(item, nowPlaying);
                        if (audioActivity.cacheService.contains(cacheKey)) {
                            CacheItem cacheItem = audioActivity.cacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                // A cached entry keeps its flag only when caching is enabled and
                                // isCached returns true for its key. In every other case the
                                // flag is cleared.
                                boolean stillCached = cacheEnabled && audioActivity.isCached(cacheKey);
                                if (!stillCached) {
                                    audioActivity.cacheService.setCompleted(cacheKey, false);
                                    refreshUI = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is passed to downloadAudio(uri, false, false) only when
                            // updates are enabled and the item is downloadable and not local.
                            if (updateEnabled && state == CacheState.QUEUED) {
                                // Items that are not downloadable, or whose stream type is local,
                                // stay QUEUED here.
                                if (!item.isDownloadable() || item.getStreamType().isLocal()) {
                                    // intentionally empty
                                } else {
                                    audioActivity.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // For example, if item 2 is current and item 4 still shows PLAYING
                                // from an earlier track, item 4 is set to STOPPED.
                                if (!isPlaylistTrack || !isCurrentItem) {
                                    audioActivity.cacheService.setState(cacheKey, CacheState.STOPPED);
                                    refreshUI = true;
                                }
                            }
                        }
                        // This check does not depend on contains(cacheKey), so setState is called
                        // for the current item even when the cache has no record for it. A current
                        // item that is neither playing nor paused keeps its state.
                        if (isPlaylistTrack && isCurrentItem) {
                            if (audioActivity.audioService.isPlaying()) {
                                if (audioActivity.audioService.isStreaming()) {
                                    audioActivity.cacheService.setState(cacheKey, CacheState.STREAMING);
                                    refreshUI = true;
                                } else {
                                    audioActivity.cacheService.setState(cacheKey, CacheState.PLAYING);
                                    refreshUI = true;
                                }
                            } else if (audioActivity.audioService.isPaused()) {
                                audioActivity.cacheService.setState(cacheKey, CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only cached flags are checked. Queued downloads and
                // playing marks are left untouched.
                int playlistSize = audioActivity.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = audioActivity.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        if (audioActivity.cacheService.contains(cacheKey)) {
                            CacheItem cacheItem = audioActivity.cacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                boolean stillCached = cacheEnabled && audioActivity.isCached(cacheKey);
                                if (!stillCached) {
                                    audioActivity.cacheService.setCompleted(cacheKey, false);
                                    refreshUI = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (audioActivity.playlist != null) {
                AudioCacheService cacheService = audioActivity.cacheService;
            }
        }
        // The result is false when the playlist or cache service was null, or when no record
        // changed.
        return new Boolean(refreshUI);
    }

    /**
     * Cancelling needs no cleanup, and records already changed in the loop keep their new values.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUiUpdate = (Boolean) result;
        // A task cancelled after its background work finished still skips the redraw.
        if (!isCancelled() && needsUiUpdate.booleanValue()) {
            ListAdapter adapter = audioActivity.getListAdapter();
            // The list adapter must be a BaseAdapter or null, and a null adapter skips the notify.
            BaseAdapter baseAdapter = (BaseAdapter) adapter;
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Brings the cache service's per-item records in line with the playlist and the audio service on a
 * background thread, and redraws the list on the UI thread if any record changed. Each item the
 * cache knows may lose a stale cached flag, start a queued download, or lose a playing mark. The
 * current item is marked from the service's playback state. The activity field has no constructor,
 * so it must be assigned before execute.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio56074CacheRefreshTask extends AsyncTask {

    /**
     * Assigned by the task's creator, and read by both the background step and the UI step without
     * a null check.
     */
    Audio56074 activity;

    @Override
    protected final Object doInBackground(Object[] args) {
        // Becomes true only through setCompleted or setState. A downloadAudio call alone leaves it
        // false, so starting a download causes no redraw.
        boolean refreshUI = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean updateEnabled = CacheSettings.isUpdateEnabled();
            // The size is read once before either loop, so items appended during the run are not
            // visited.
            int playlistSize = activity.playlist.size();
            if (activity.audioService != null) {
                boolean isPlaylistTrack = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service plays another playlist, no item counts as current, so every
                // PLAYING or STREAMING mark in this list is reset to STOPPED.
                AudioItem nowPlaying = isPlaylistTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // A cancelled task stops partway, and later items keep their stored state.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrentItem = AudioItem.areSame(item, nowPlaying);
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // A cached entry keeps its flag only when caching is enabled and its
                            // file is present.
                            if (cacheItem.isCached() && !(cacheEnabled && activity.isCached(uri))) {
                                activity.audioCacheService.setCompleted(uri, false);
                                refreshUI = true;
                            }
                            // For example, with updates enabled a QUEUED remote downloadable item
                            // starts downloading. With updates off, a QUEUED item matches neither
                            // branch and is left alone.
                            CacheState state = cacheItem.getState();
                            if (updateEnabled && state == CacheState.QUEUED) {
                                // A queued download starts once updates are allowed.
                                if (item.isDownloadable() && !item.getStreamType().isLocal()) {
                                    activity.audioCacheService.downloadAudio(uri, false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A playing mark on any item other than the service's current one
                                // is reset to STOPPED.
                                if (!isPlaylistTrack || !isCurrentItem) {
                                    activity.audioCacheService.setState(uri, CacheState.STOPPED);
                                    refreshUI = true;
                                }
                            }
                        }
                        // The current item becomes STREAMING or PLAYING while playing, or PAUSED
                        // when paused, and is otherwise unchanged.
                        if (isPlaylistTrack && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                activity.audioCacheService.setState(uri, activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                                refreshUI = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the cached flags are reconciled.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (activity.audioCacheService.contains(uri)
                                && activity.audioCacheService.getItem(uri).isCached()
                                && !(cacheEnabled && activity.isCached(uri))) {
                            activity.audioCacheService.setCompleted(uri, false);
                            refreshUI = true;
                        }
                    }
                }
            }
        }
        // False when the playlist or cache service was null, or when no record changed.
        return Boolean.valueOf(refreshUI);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A task cancelled after finishing its background work skips the redraw. The list adapter
        // must be a BaseAdapter or null, and null skips the notify.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

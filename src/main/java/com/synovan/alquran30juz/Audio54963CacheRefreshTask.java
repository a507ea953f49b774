/*
 * Background task that brings the cache service's entries for the activity's playlist in line with
 * the cache settings and the playback service. doInBackground walks the playlist once, reads and
 * writes activity.playlist, activity.cacheService and activity.service, and returns whether any
 * entry changed. onPostExecute then uses that result to refresh the activity's list adapter on the
 * UI thread. Without a playback service, the walk only clears completion flags; with one, it also
 * restarts queued downloads and updates play states.
 */
package com.synovan.alquran30juz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio54963CacheRefreshTask extends AsyncTask
{
    // Assigned by the owning activity before execution
    Audio54963 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set true after every setCompleted or setState call; downloadAudio alone leaves it false,
        // so a queued download triggers no list refresh.
        boolean cacheChanged = false;

        if (activity.playlist != null && activity.cacheService != null)
        {
            // Read once per run, so a settings change during the loop is not seen until the next
            // execution.
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean updateEnabled = CacheSettings.isUpdateEnabled();

            if (activity.service != null)
            {
                Playlist servicePlaylist = activity.service.getPlaylist();
                // When the service holds a different playlist, playlistCurrent is false and the
                // state-marking block below never runs for any item.
                boolean playlistCurrent = activity.playlist.isSamePlaylist(servicePlaylist);
                AudioItem currentItem;

                if (playlistCurrent)
                {
                    currentItem = activity.service.getCurrentItem();
                }
                else
                {
                    currentItem = AudioItem.empty();
                }

                int size = activity.playlist.size();

                // Cancellation is checked before each item, so a cancel stops the walk between
                // items and changes already made remain.
                for (int i = 0; i < size && isCancelled() == false; i++)
                {
                    AudioItem listItem = activity.playlist.getItem(i);

                    if (listItem != null)
                    {
                        String file = listItem.getUri();
                        boolean isCurrentItem = AudioItem.areSame(listItem, currentItem);

                        if (activity.cacheService.contains(file))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(file);

                            // A downloaded entry is marked not completed unless cacheEnabled holds and
                            // activity.isCached succeeds for it.
                            if (cacheItem.isCached())
                            {
                                if (!cacheEnabled || !activity.isCached(file))
                                {
                                    activity.cacheService.setCompleted(file, false);
                                    cacheChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();

                            // A QUEUED entry is sent to downloadAudio only when updates are
                            // enabled and the item is downloadable and not a local stream.
                            if (updateEnabled && state == CacheState.QUEUED)
                            {
                                if (listItem.isDownloadable() && listItem.getStreamType().isLocal() == false)
                                {
                                    activity.cacheService.downloadAudio(listItem.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // For example, if item 3 is PLAYING but the service is now on item
                                // 5, item 3 is set to STOPPED here.
                                if (!playlistCurrent || !isCurrentItem)
                                {
                                    activity.cacheService.setState(file, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }

                        // Runs even when the file has no cache entry, so the current item is given
                        // a state whether or not contains returned true. Playing while streaming
                        // gives STREAMING, playing otherwise gives PLAYING, paused gives PAUSED,
                        // and any other service state leaves the entry as it is.
                        if (playlistCurrent && isCurrentItem)
                        {
                            if (activity.service.isPlaying())
                            {
                                if (activity.service.isStreaming())
                                {
                                    activity.cacheService.setState(file, CacheState.STREAMING);
                                    cacheChanged = true;
                                }
                                else
                                {
                                    activity.cacheService.setState(file, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            }
                            else if (activity.service.isPaused())
                            {
                                activity.cacheService.setState(file, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // No service means no current item, so only stale completion flags are cleared
                // here.
                int size = activity.playlist.size();

                for (int i = 0; i < size && isCancelled() == false; i++)
                {
                    AudioItem listItem = activity.playlist.getItem(i);

                    if (listItem != null)
                    {
                        String file = listItem.getUri();

                        if (activity.cacheService.contains(file))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(file);

                            if (cacheItem.isCached() && (!cacheEnabled || !activity.isCached(file)))
                            {
                                activity.cacheService.setCompleted(file, false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }
        else if (activity.playlist != null)
        {
            AudioCacheService audioCacheService = activity.cacheService;
        }

        // Boxed because the task's result type is Object.
        return Boolean.valueOf(cacheChanged);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
        // Safe to unbox because doInBackground returns a Boolean on every path.
        boolean changed = ((Boolean) result).booleanValue();

        // The adapter is refreshed only when the task was not cancelled and at least one entry
        // changed.
        if (isCancelled() == false)
        {
            if (changed)
            {
                // getListAdapter may return null when no adapter has been set yet, which is why
                // the next check is needed.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

/*
 * Runs in the background to align the cache service's per-item records for Audio123812 with the
 * playlist and player, then refreshes the list adapter on the UI thread if any record changed. For
 * each non-null item the cache service knows, it clears the cached mark when offline or when the
 * activity says the uri is not cached. It requests downloads for queued, cacheable, non-live items
 * when isWifi is true, and resets PLAYING or STREAMING marks on non-current items to STOPPED. The
 * current item of the service's own playlist is then marked from the player's state. Without a
 * bound AudioService only the cached-mark check runs, and without a playlist or cache service
 * nothing is touched.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTask extends AsyncTask
{

    PlaylistCacheRefreshTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Set when a cache record is modified; returned boxed to onPostExecute to decide on a
        // refresh.
        boolean changed;
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            boolean online = NetworkUtils.isOnline();
            // Holds NetworkUtils.isWifi(); only the queued-download step depends on it.
            boolean metered = NetworkUtils.isWifi();
            if (audio.audioService != null)
            {
                // An item can be current only if the service plays this same playlist; otherwise
                // AudioItem.empty() is used as the comparison item.
                boolean ownsPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = ownsPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = audio.playlist.size();
                changed = false;
                // isCancelled() is checked before each item, so a cancel ends the loop between
                // items and keeps the edits made so far.
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(id))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            // Example: offline, a record marked cached is set to not cached and
                            // changed becomes true even if the file is present.
                            if (cacheItem.isCached() && (!online || !audio.isCached(id)))
                            {
                                audio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Because of the else-if, a QUEUED item on Wi-Fi never reaches the
                            // STOPPED reset, and the download request does not set changed.
                            if (metered && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getType().isLiveStream())
                                {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!ownsPlaylist || !isCurrent))
                            {
                                // Reached for a PLAYING or STREAMING record that is not current,
                                // or for any record when the service plays another playlist.
                                audio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs even if the cache service had no record for this id; if the player
                        // is neither playing nor paused, the state is left as it is.
                        if (ownsPlaylist && isCurrent)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                // Streaming is only checked while playing, and picks STREAMING
                                // over PLAYING.
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no service bound no item can be current, so only stale cached marks are
                // cleared.
                int size = audio.playlist.size();
                changed = false;
                for (int j = 0; j < size && !isCancelled(); j++)
                {
                    AudioItem item = audio.playlist.getItem(j);
                    if (item != null)
                    {
                        String id = item.getUri();
                        if (audio.audioCacheService.hasItem(id) && audio.audioCacheService.getItem(id).isCached() && (!online || !audio.isCached(id)))
                        {
                            audio.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (audio.playlist != null)
            {
                AudioCacheService cacheService = audio.audioCacheService;
            }
            // No playlist or no cache service: the task reports no change, so no adapter refresh
            // follows.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // onPostExecute runs on the UI thread, so the adapter may be notified here.
        boolean changed = ((Boolean)result).booleanValue();
        if (!isCancelled() && changed)
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every step dereferences this activity, so it must be set before the task executes.
     */
    Audio123812 audio;
}

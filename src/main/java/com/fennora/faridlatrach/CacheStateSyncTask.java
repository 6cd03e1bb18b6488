package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache record with network state and the
 * player's current item. It returns whether anything changed, so the list is redrawn only then.
 */
final class CacheStateSyncTask
extends AsyncTask
{
    Audio123836 activity;
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;
        // Both playlist and cache service are needed; without either the result is always no
        // change.
        if(activity.playlist != null && activity.cacheService != null)
        {
            // Network state is read once per run, so the whole pass uses one snapshot.
            boolean online = NetworkUtils.isOnline();
            boolean wifi = NetworkUtils.isWifiConnected();
            // With no player bound, only the cached flag is cleared; play states are left as they
            // are.
            if(activity.audioService == null)
            {
                int count = activity.playlist.size();
                changed = false;
                // Cancellation is checked per item, so a cancelled run stops early.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String id = item.getId();
                        if(activity.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            // The cached flag is cleared when offline, or when online but
                            // shouldKeepCached returns false.
                            if(cacheItem.isCached() && (!online || !Audio123836.shouldKeepCached(activity, id)))
                            {
                                activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // Outside the player's own playlist, an empty item is used, so no entry counts as
                // current.
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String id = item.getId();
                        boolean isCurrent = item.isSame(currentItem);
                        if(activity.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            if(cacheItem.isCached() && (!online || !Audio123836.shouldKeepCached(activity, id)))
                            {
                                activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                            AudioCacheState state = cacheItem.getState();
                            // On Wi-Fi, queued items start caching only if they are downloadable
                            // and not already local.
                            if(wifi && state == AudioCacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getLocation().isLocal())
                                    activity.cacheService.startCaching(item.getId(), false, false);
                            } else
                            if((state == AudioCacheState.PLAYING || state == AudioCacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A playing or streaming state left on a non-current item is reset
                                // to stopped.
                                activity.cacheService.setState(id, AudioCacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item takes its state from the player even without a cache
                        // record; a stopped player changes nothing.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(id, AudioCacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setState(id, AudioCacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(id, AudioCacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService cacheService = activity.cacheService;
            }
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The adapter is refreshed only when the pass changed something and was not cancelled.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}

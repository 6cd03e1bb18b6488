/*
 * Runs in the background to bring each playlist item's cache entry in line with the network and,
 * when the audio service is bound, with what that service is playing. It reads and writes the
 * activity's playlist, cacheService and audioService fields. It checks isCancelled between items,
 * so a cancelled run stops early and skips the list refresh. With no audio service, only the
 * cached flags are checked. With one, queued items may start downloading on Wi-Fi and the current
 * item's play state is recorded. The Boolean result tells onPostExecute whether any entry changed.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask
extends AsyncTask
{
    /**
     * No constructor or method here assigns this, yet doInBackground dereferences it, so it must
     * be set before the task executes.
     */
    Audio123836 activity;
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;
        // With no playlist or no cache service there is nothing to compare, so the run reports no
        // change.
        if(activity.playlist != null && activity.cacheService != null)
        {
            // Network state is sampled once per run, so every item is judged against the same
            // online and Wi-Fi values.
            boolean online = NetworkUtils.isOnline();
            boolean wifi = NetworkUtils.isWifi();
            if(activity.audioService == null)
            {
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String id = item.getUri();
                        if(activity.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            // A cached flag is cleared when offline, or when online and
                            // Audio123836.isCached returns false for the URI. For example,
                            // online=true with isCached=false clears it and sets changed.
                            if(cacheItem.isCached() && (!online || !Audio123836.isCached(activity, id)))
                            {
                                activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // Play state only applies to this list if the service holds the same playlist.
                // Otherwise AudioItem.empty() is used as the current item, and its match result
                // never matters because each later use of isCurrent is paired with samePlaylist.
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
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(activity.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(id);
                            if(cacheItem.isCached() && (!online || !Audio123836.isCached(activity, id)))
                            {
                                activity.cacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // On Wi-Fi, a queued item starts a download unless it is not cacheable
                            // or is a live stream. Off Wi-Fi, a queued item fails the
                            // PLAYING/STREAMING test below and stays queued.
                            if(wifi && state == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getType().isLiveStream())
                                    activity.cacheService.download(item.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry still marked playing or streaming is reset to STOPPED
                                // when the service is on another playlist or is playing a
                                // different item.
                                activity.cacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item then takes its state from the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and unchanged otherwise. This
                        // runs even when the cache service has no entry for the item.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(id, CacheState.PAUSED);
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
        // The result is boxed because the raw AsyncTask passes it as an Object.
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
        // A cancelled run, or one with no changes, leaves the adapter alone. Otherwise
        // notifyDataSetChanged makes the list re-read the new cache states.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}

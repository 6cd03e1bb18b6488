/*
 * Background task that walks the playlist of an Audio123853 and corrects each item's entry in the
 * cache service. It clears stale cached flags, starts downloads for queued items, and sets
 * playing, streaming, paused or stopped states to match the bound player. doInBackground returns a
 * Boolean telling whether anything changed, and onPostExecute refreshes the list adapter only when
 * that is true and the task was not cancelled. The audio field is read without a null check and is
 * not set here, so it must be assigned before execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask
{

    CacheRefreshTask7()
    {
    }

    // Brings the cache entries of the playlist in line with the player's current state.
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // onlyOnWifi holds NetworkUtils.isOnline() and is used only in the cached-flag checks;
            // networkAvailable holds NetworkUtils.isWifi() and only gates queued downloads.
            boolean onlyOnWifi = NetworkUtils.isOnline();
            boolean networkAvailable = NetworkUtils.isWifi();
            if(audio.audioService != null)
            {
                // When the service holds a different playlist, the stop branch below fires for
                // every playing or streaming entry whatever isCurrent says, and the current-item
                // state update is skipped.
                boolean playlistIsLoaded = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem = playlistIsLoaded ? audio.audioService.getCurrentItem() : AudioItem.empty();
                changed = false;
                int size = audio.playlist.size();
                int i = 0;
                // Cancellation is checked before each item, so a cancelled task stops partway and
                // keeps the changes already made; null items are skipped.
                while(i < size && !isCancelled()) 
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String itemId = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(audio.audioCacheService.hasItem(itemId))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                            // A cached flag is cleared unless the device is online and the
                            // item's cached file exists.
                            if(cacheItem.isCached() && (!onlyOnWifi || !Audio123853.isCached(audio, itemId)))
                            {
                                audio.audioCacheService.setCached(itemId, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start downloading only when networkAvailable is true,
                            // and only for remote items that are not live streams; download does
                            // not set changed, so a started download alone does not refresh the
                            // list.
                            if(networkAvailable && cacheState == CacheState.QUEUED)
                            {
                                if(item.isRemote() && !item.getType().isLiveStream())
                                    audio.audioCacheService.download(item.getUri(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistIsLoaded || !isCurrent))
                            {
                                // Example: item B was PLAYING and the player moved on to C; B is
                                // reset to STOPPED here and C's state is set in the block below.
                                audio.audioCacheService.setState(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every pass even when unchanged,
                        // so changed is true whenever the player is playing or paused on this
                        // playlist, and the adapter is refreshed after each such run.
                        if(playlistIsLoaded && isCurrent)
                        {
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setState(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else
            {
                // Without a bound player only the cached flags are corrected; playback states are
                // left as they are.
                changed = false;
                int size = audio.playlist.size();
                int i = 0;
                while(i < size && !isCancelled()) 
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String itemId = item.getUri();
                        if(audio.audioCacheService.hasItem(itemId))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                            if(cacheItem.isCached() && (!onlyOnWifi || !Audio123853.isCached(audio, itemId)))
                            {
                                audio.audioCacheService.setCached(itemId, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else
        {
            if(audio.playlist != null)
            {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
            // With no playlist or no cache service nothing is touched and the result is false.
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * No cleanup is needed here, because an AsyncTask that is cancelled gets onCancelled instead
     * of onPostExecute, so no list refresh follows.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // obj is the Boolean that doInBackground returned; this runs on the UI thread, where
        // notifyDataSetChanged may be called.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio123853 audio;
}

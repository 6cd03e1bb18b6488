/*
 * Runs as a background pass over Audio123850's playlist that reconciles each item's cache entry
 * with network status and the audio service. Stale cached flags are cleared, queued items may
 * start downloading on Wi-Fi, and PLAYING, STREAMING and PAUSED follow the service's current
 * track. doInBackground returns whether any state was changed, and onPostExecute then refreshes
 * the list adapter on the UI thread unless the task was cancelled. Without an audio service, only
 * the cached flags are checked.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the current playback.
final class CacheSyncTask12 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // With no playlist or no cache service, the result is false.
        if(activity.playlist != null && activity.cacheService != null)
        {
            // Online and Wi-Fi status are read once per run, so a network change during the loop
            // is not seen until the next run.
            boolean cacheRules = NetworkUtils.isOnline();
            boolean downloadNext = NetworkUtils.isWifi();
            if(activity.audioService != null)
            {
                // Playback states are applied only when the service is playing this same playlist.
                // Otherwise each item is compared against AudioItem.empty().
                boolean isMine = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem current = isMine ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count1 = activity.playlist.size();
                changed = false;
                // The loop checks isCancelled on every step, so a cancel stops it early, and
                // changed keeps whatever was already done.
                for(int i1 = 0; i1 < count1 && !isCancelled(); i1++)
                {
                    AudioItem item1 = activity.playlist.getItem(i1);
                    if(item1 == null)
                        continue;
                    String html1 = item1.getUri();
                    boolean isCandidate1 = item1.isSameAs(current);
                    if(activity.cacheService.hasItem(html1))
                    {
                        CacheItem cached = activity.cacheService.getItem(html1);
                        // A cached flag is cleared when offline or when its cached file is missing.
                        // isCached is never called while offline.
                        if(cached.isCached() && !(cacheRules && activity.isCached(html1)))
                        {
                            activity.cacheService.setCached(html1, false);
                            changed = true;
                        }
                        CacheState cacheState = cached.getState();
                        // On Wi-Fi, a QUEUED item starts downloading if it is cacheable and not a
                        // live stream. This path does not set changed.
                        if(downloadNext && cacheState == CacheState.QUEUED)
                        {
                            if(item1.isCacheable() && !item1.getType().isLiveStream())
                                activity.cacheService.download(item1.getUri(), false, false);
                        } else
                        if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isMine || !isCandidate1))
                        {
                            // A PLAYING or STREAMING entry becomes STOPPED unless it is the
                            // service's current item in this playlist.
                            activity.cacheService.setState(html1, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item then takes its live state: STREAMING or PLAYING while
                    // playing, PAUSED when paused. Any other service state leaves it unchanged.
                    // changed is set even if the state was already the same, so the adapter
                    // refreshes on every run during playback.
                    if(isMine && isCandidate1)
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.cacheService.setState(html1, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.cacheService.setState(html1, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.cacheService.setState(html1, CacheState.PAUSED);
                            changed = true;
                        }
                }

            } else
            {
                // Without an audio service, only stale cached flags are cleared, and playback
                // states stay as they were.
                int count = activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String html = item.getUri();
                    if(activity.cacheService.hasItem(html))
                    {
                        CacheItem cached1 = activity.cacheService.getItem(html);
                        if(cached1.isCached() && !(cacheRules && activity.isCached(html)))
                        {
                            activity.cacheService.setCached(html, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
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
        Boolean bool = (Boolean)result;
        // A cancelled task or a run with no change skips notifyDataSetChanged.
        if(!isCancelled() && bool.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if(listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity whose playlist, services and list adapter are read. It has no constructor here,
     * so it must be assigned before execute.
     */
    Audio123850 activity;
}

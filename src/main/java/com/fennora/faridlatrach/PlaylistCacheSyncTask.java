/*
 * Reconciles cache entries with the playlist on a background thread. When a player service exists,
 * it clears cached flags that fail the check, starts downloads of queued items, stops entries left
 * PLAYING or STREAMING that are no longer current, and writes the state of the current track. With
 * no player service, only the cached flags are checked. onPostExecute refreshes the list adapter
 * when anything changed.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to reconcile cache state with actual playback state.
 */
final class PlaylistCacheSyncTask extends AsyncTask
{
    /**
     * Assigned by the caller before execute; it is dereferenced with no null check.
     */
    Audio123846 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // When either is null the condition makes the expression false, so nothing is refreshed.
        if (activity.playlist == null || activity.audioCacheService == null)
            return new Boolean(activity.playlist != null && activity.audioCacheService != null);

        // As written, wifi holds the online result and mobile the Wi-Fi result; the cached check
        // reads wifi, and the queued-download start reads mobile.
        boolean wifi = NetworkUtils.isOnline();
        boolean mobile = NetworkUtils.isWifi();
        boolean changed = false;

        if (activity.audioService != null)
        {
            // Out of sync, current is the empty item, so every PLAYING or STREAMING entry is
            // stopped and the current-track sync below is skipped.
            boolean playlistInSync = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem current;
            if (playlistInSync)
                current = activity.audioService.getCurrentItem();
            else
                current = AudioItem.empty();

            int count = activity.playlist.size();
            // isCancelled is checked before each item, so cancellation stops the loop between
            // items without undoing earlier writes.
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null)
                    continue;
                String url = item.getUri();
                boolean isCurrent = item.isSameAs(current);
                // An item with no cache entry still reaches the current-track sync below.
                if (activity.audioCacheService.hasItem(url))
                {
                    CacheItem cacheItem = activity.audioCacheService.getItem(url);
                    // Sync cached state
                    if (cacheItem.isCached() && !(wifi && activity.isCached(url)))
                    {
                        // A cached flag is kept only online with its cached file present; otherwise
                        // it is cleared.
                        activity.audioCacheService.setCached(url, false);
                        changed = true;
                    }
                    // When mobile is true, a QUEUED entry takes the first branch and is never
                    // reset, even if no download starts.
                    CacheState state = cacheItem.getState();
                    // Start queued downloads
                    if (mobile && state == CacheState.QUEUED)
                    {
                        // Non-cacheable items and live streams are left QUEUED.
                        if (item.isCacheable() && !item.getType().isLiveStream())
                            activity.audioCacheService.download(item.getUri(), false, false);
                    }
                    // Reset state of tracks that are no longer current
                    else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                            && (!playlistInSync || !isCurrent))
                    {
                        // Example: in sync with item A current, an item B marked STREAMING becomes
                        // STOPPED and changed is set.
                        activity.audioCacheService.setState(url, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Sync currently playing track state
                if (playlistInSync && isCurrent)
                {
                    // Each state write sets changed, even when the entry already held that state,
                    // so a playing or paused current track refreshes the list on every run.
                    if (activity.audioService.isPlaying())
                    {
                        if (activity.audioService.isStreaming())
                        {
                            activity.audioCacheService.setState(url, CacheState.STREAMING);
                            changed = true;
                        }
                        else
                        {
                            activity.audioCacheService.setState(url, CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else if (activity.audioService.isPaused())
                    {
                        activity.audioCacheService.setState(url, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        else
        {
            // Here only the cached flag is checked; no state is written and no download starts.
            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null)
                    continue;
                String url = item.getUri();
                // Example: a cached entry while offline has its flag cleared, and so does one
                // online whose file check fails.
                if (activity.audioCacheService.hasItem(url) &&
                    activity.audioCacheService.getItem(url).isCached() &&
                    !(wifi && activity.isCached(url)))
                {
                    activity.audioCacheService.setCached(url, false);
                    changed = true;
                }
            }
        }
        // The boxed flag is unboxed in onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // Runs that were cancelled or found nothing to change skip the refresh.
        if (!isCancelled() && changed.booleanValue())
        {
            // Cast to BaseAdapter so notifyDataSetChanged can redraw the rows.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled()
    {
    }
}

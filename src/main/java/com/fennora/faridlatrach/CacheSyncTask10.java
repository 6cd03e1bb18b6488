/*
 * Runs off the UI thread to make the cache service's per-URL flags agree with the playlist,
 * network state and player service. With a player service bound, it clears stale cached flags,
 * starts queued downloads on Wi-Fi, stops entries marked playing that are no longer current, and
 * writes the current track's playing, streaming or paused state. Without one, it only clears stale
 * cached flags. The Boolean result tells onPostExecute whether to refresh the list.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to reconcile cache state with actual playback state.
 */
final class CacheSyncTask10 extends AsyncTask
{
    /**
     * Must be set before execute; doInBackground reads it with no null check.
     */
    Audio123845 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // When either is null the expression is always false, so the task reports no change and
        // the list is not refreshed.
        if (activity.playlist == null || activity.audioCacheService == null)
            return new Boolean(activity.playlist != null && activity.audioCacheService != null);

        // Network state is read once per run, so a change partway through the loop is seen only on
        // the next run.
        boolean online = NetworkUtils.isOnline();
        boolean wifi = NetworkUtils.isWifi();
        boolean changed = false;

        if (activity.audioService != null)
        {
            // When out of sync, the empty item stands in for current; every PLAYING or STREAMING
            // entry is then stopped and the state sync below is skipped.
            boolean playlistInSync = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem current = playlistInSync ? activity.audioService.getCurrentItem() : AudioItem.empty();

            int count = activity.playlist.size();
            // Cancellation is checked before each item, so a cancelled run stops between items but
            // keeps the writes it already made.
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();
                boolean isCurrent = item.isSameAs(current);

                // Items with no cache entry skip the flag and state resets but still get the
                // current-track state sync below.
                if (activity.audioCacheService.hasItem(url))
                {
                    CacheItem t = activity.audioCacheService.getItem(url);

                    // Sync cached state
                    if (t.isCached() && !(online && Audio123845.isCached(activity, url)))
                    {
                        // A cached flag survives only while online with its cached file present;
                        // any other case clears it.
                        activity.audioCacheService.setCached(url, false);
                        changed = true;
                    }
                    // For example, on Wi-Fi a QUEUED, cacheable, non-live item starts downloading;
                    // off Wi-Fi a QUEUED entry matches neither branch and keeps its state.
                    CacheState state = t.getState();
                    // Start queued downloads
                    if (wifi && state == CacheState.QUEUED)
                    {
                        // A QUEUED entry on Wi-Fi never reaches the reset branch, even if it is
                        // not started here.
                        if (item.isCacheable() && !item.getType().isLiveStream())
                            activity.audioCacheService.download(item.getUri(), false, false);
                    }
                    // Reset state of tracks that are no longer current
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                    {
                        // Example: with playlists in sync and item A current, an item B marked
                        // PLAYING is set to STOPPED and changed becomes true.
                        if (!playlistInSync || !isCurrent)
                        {
                            activity.audioCacheService.setState(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Sync currently playing track state
                if (playlistInSync && isCurrent)
                {
                    // Playing and streaming gives STREAMING, playing alone gives PLAYING, paused
                    // gives PAUSED, and any other player state writes nothing. Because changed is
                    // set on every write, a playing current track makes each run refresh the list.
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
            // With no player service, only cached flags are checked: no states are written and no
            // downloads start.
            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();
                if (activity.audioCacheService.hasItem(url) && activity.audioCacheService.getItem(url).isCached())
                {
                    if (!(online && Audio123845.isCached(activity, url)))
                    {
                        activity.audioCacheService.setCached(url, false);
                        changed = true;
                    }
                }
            }
        }

        // The boxed flag is unboxed in onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // Cancelled runs and runs that changed nothing leave the list as it is.
        if (isCancelled() || !changed.booleanValue()) return;

        // The cast gives access to notifyDataSetChanged so the rows redraw with the new cache
        // flags and states.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onCancelled()
    {
    }
}

/*
 * Walks the activity's playlist in the background and brings each track's entry in the cache
 * service in line with network state and with what the audio service is playing, then redraws the
 * list if any entry was written. doInBackground reads the playlist, cacheService and audioService
 * fields that the activity and its service connections fill in. Its Boolean result carries the
 * "something changed" verdict to onPostExecute, which runs on the UI thread.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {
    /**
     * There is no constructor, so the caller must assign this before execute; doInBackground
     * dereferences it without a null check.
     */
    Audio123706 activity;

    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // With no playlist or no cache service, nothing is examined and the task reports no
        // change.
        if (activity.playlist != null && activity.cacheService != null)
        {
            // An offline result forces every cached flag off; wifi is needed before queued
            // downloads start.
            boolean cacheAvailable = NetworkUtils.isOnline();
            boolean downloadAllowed = NetworkUtils.isWifi();
            // With the audio service bound, playback state is synced as well; the else branch only
            // clears stale cached flags.
            if (activity.audioService != null)
            {
                boolean playlistMatches = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem current;
                // If the service holds a different playlist, current is an empty item, so no row
                // is displaying and any row still marked PLAYING or STREAMING is reset below.
                if (playlistMatches)
                    current = activity.audioService.getCurrentItem();
                else
                    current = AudioItem.empty();
                int j = activity.playlist.size();
                changed = false;
                // Cancellation stops the scan early, leaving later rows untouched.
                for (int i = 0; i < j && !isCancelled(); i++)
                {
                    AudioItem currentItem = activity.playlist.getItem(i);
                    // Null slots in the playlist are skipped.
                    if (currentItem != null)
                    {
                        String itemkey = currentItem.getUri();
                        boolean displaying = currentItem.isSameAs(current);
                        if (activity.cacheService.hasItem(itemkey))
                        {
                            CacheItem ci1 = activity.cacheService.getItem(itemkey);
                            // The cached flag is cleared when offline, or when the track's file
                            // is not in the cache.
                            if (ci1.isCached() && (!cacheAvailable || !activity.isCached(itemkey)))
                            {
                                activity.cacheService.setCached(itemkey, false);
                                changed = true;
                            }
                            CacheState cs1 = ci1.getState();
                            // A QUEUED item is downloaded only on wifi, when it is cacheable and
                            // not a live stream.
                            if (downloadAllowed && cs1 == CacheState.QUEUED)
                            {
                                if (currentItem.isCacheable() && !currentItem.getType().isLiveStream())
                                    activity.cacheService.download(currentItem.getUri(), false, false);
                            } else
                            if ((cs1 == CacheState.PLAYING || cs1 == CacheState.STREAMING) && (!playlistMatches || !displaying))
                            {
                                activity.cacheService.setState(itemkey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track gets the live state, STREAMING or PLAYING while
                        // playing and PAUSED when paused. This happens even when it has no cache
                        // entry, and it marks a change on every pass while playing.
                        if (playlistMatches && displaying)
                            if (activity.audioService.isPlaying())
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(itemkey, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setState(itemkey, CacheState.PLAYING);
                                    changed = true;
                                }
                            else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(itemkey, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // Without the audio service only the cached flag is reconciled; states and
                // downloads are left as they are.
                int j = activity.playlist.size();
                changed = false;
                for (int i = 0; i < j && !isCancelled(); i++)
                {
                    AudioItem currentItem = activity.playlist.getItem(i);
                    if (currentItem != null)
                    {
                        String itemKey = currentItem.getUri();
                        if (activity.cacheService.hasItem(itemKey) && activity.cacheService.getItem(itemKey).isCached() && (!cacheAvailable || !activity.isCached(itemKey)))
                        {
                            activity.cacheService.setCached(itemKey, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // Boxed because the raw AsyncTask passes its result to onPostExecute as Object.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The adapter is notified only when the task was not cancelled and at least one entry was
        // written.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}

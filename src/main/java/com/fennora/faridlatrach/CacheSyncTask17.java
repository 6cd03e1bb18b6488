/*
 * Reconciles Audio123708's playlist with its cache service in the background. Entries are uncached
 * when offline or when the file is absent, queued items download on wifi, and the service's
 * current track gets PLAYING, STREAMING or PAUSED. doInBackground returns whether any entry was
 * written, and onPostExecute uses that to refresh the list on the UI thread.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask17 extends AsyncTask {
	
    /**
     * Assigned by the caller before execute; there is no constructor and doInBackground uses it
     * unchecked.
     */
    Audio123708 activity;

    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        // Without a playlist or a bound cache service the task does nothing and returns false.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            boolean cacheAvailable = NetworkUtils.isOnline();
            boolean downloadAllowed = NetworkUtils.isWifi();
            if (activity.audioService != null)
            {
                boolean playlistMatches = activity.playlist.matches(activity.audioService.getPlaylist());
                // An empty item stands for "nothing playing from this list", so isSameAs is false
                // for every row when the service plays another playlist.
                AudioItem current = playlistMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                flag = false;
                // The loop checks isCancelled on every step so a cancel stops the scan promptly.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String s = audioitem.getUri();
                    boolean displaying = audioitem.isSameAs(current);
                    if (activity.audioCacheService.hasItem(s))
                    {
                        CacheItem ci = activity.audioCacheService.getItem(s);
                        // A cached flag survives only while online and while Audio123708.isCached
                        // finds the file for this URI.
                        if (ci.isCached() && (!cacheAvailable || !Audio123708.isCached(activity, s)))
                        {
                            activity.audioCacheService.setCached(s, false);
                            flag = true;
                        }
                        CacheState state = ci.getState();
                        // Queued items start downloading only on wifi, and only when cacheable and
                        // not a live stream.
                        if (downloadAllowed && state == CacheState.QUEUED)
                        {
                            if (audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                                activity.audioCacheService.download(audioitem.getUri(), false, false);
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatches || !displaying))
                        {
                            activity.audioCacheService.setState(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The displayed track is written PLAYING, STREAMING or PAUSED on every pass,
                    // and flag becomes true even when the state was already that value; a stopped
                    // service writes nothing.
                    if (playlistMatches && displaying)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setState(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                activity.audioCacheService.setState(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setState(s, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }
            } else
            {
                // With no audio service, only cached flags are cleared; playback states and
                // downloads are untouched.
                int count = activity.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String s = audioitem.getUri();
                    if (activity.audioCacheService.hasItem(s) && activity.audioCacheService.getItem(s).isCached() && (!cacheAvailable || !Audio123708.isCached(activity, s)))
                    {
                        activity.audioCacheService.setCached(s, false);
                        flag = true;
                    }
                }
            }
        } else
        {
            flag = false;
        }
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task, or one that changed nothing, skips notifyDataSetChanged.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}

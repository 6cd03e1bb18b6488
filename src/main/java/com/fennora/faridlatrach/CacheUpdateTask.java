/*
 * Reconciles the cache service's entries with the activity's playlist on a background thread. For
 * each item it clears cached flags that can't be used, starts Wi-Fi downloads of queued remote
 * items that aren't live streams, stops playing or streaming entries that aren't current, and
 * copies the player's state onto the current item. doInBackground returns whether any cache write
 * happened, and onPostExecute uses that to refresh the list adapter.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask
  extends AsyncTask<Object, Object, Object>
{
  Audio123720 activity;
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool1;
    // Without a playlist or a cache service nothing is touched and the result is false.
    if ((activity.playlist != null) && (activity.cacheService != null))
    {
      boolean bool2 = NetworkUtils.isOnline();
      boolean bool3 = NetworkUtils.isWifi();
      if (activity.audioService != null)
      {
        // The player's current item counts only when the player holds this same playlist;
        // otherwise items are compared with AudioItem.empty().
        boolean bool4 = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem localAudioItem1;
        if (bool4) {
          localAudioItem1 = activity.audioService.getCurrentItem();
        } else {
          localAudioItem1 = AudioItem.empty();
        }
        int i = activity.playlist.size();
        bool1 = false;
        // Cancellation is checked between items; writes already made are kept.
        for (int j = 0; (j < i) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem2 = activity.playlist.getItem(j);
          if (localAudioItem2 != null)
          {
            String str1 = localAudioItem2.getUri();
            boolean bool5 = localAudioItem2.isSameAs(localAudioItem1);
            if (activity.cacheService.hasItem(str1))
            {
              // Offline the inner test is false, so any entry flagged cached is cleared; online it
              // is cleared only when activity.isCached(uri) returns false.
              CacheItem localCacheItem1 = activity.cacheService.getItem(str1);
              // Drop the cached flag unless the cached copy is still usable.
              if ((localCacheItem1.isCached()) && (!((bool2) && (activity.isCached(str1)))))
              {
                activity.cacheService.setCached(str1, false);
                bool1 = true;
              }
              CacheState localCacheState1 = localCacheItem1.getState();
              // Starting a download does not set bool1, so a download on its own does not refresh
              // the list.
              if ((bool3) && (localCacheState1 == CacheState.QUEUED))
              {
                if ((localAudioItem2.isRemote()) && (!localAudioItem2.getType().isLiveStream())) {
                  activity.cacheService.download(localAudioItem2.getUri(), false, false);
                }
              }
              else if (((localCacheState1 == CacheState.PLAYING) || (localCacheState1 == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                // For example, the previous track after the player advanced, or any playing entry
                // once the playlists differ.
                activity.cacheService.setState(str1, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // This runs even when the cache has no entry for this URI; a player that is neither
            // playing nor paused leaves the state unchanged.
            if ((bool4) && (bool5))
            {
              if (activity.audioService.isPlaying())
              {
                if (activity.audioService.isStreaming())
                {
                  activity.cacheService.setState(str1, CacheState.STREAMING);
                  bool1 = true;
                }
                else
                {
                  activity.cacheService.setState(str1, CacheState.PLAYING);
                  bool1 = true;
                }
              }
              else if (activity.audioService.isPaused())
              {
                activity.cacheService.setState(str1, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else
      {
        // With no player bound, only the cached-flag check runs.
        int k = activity.playlist.size();
        bool1 = false;
        for (int m = 0; (m < k) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem3 = activity.playlist.getItem(m);
          if (localAudioItem3 != null)
          {
            String str2 = localAudioItem3.getUri();
            if ((activity.cacheService.hasItem(str2)) && (activity.cacheService.getItem(str2).isCached()) && (!((bool2) && (activity.isCached(str2)))))
            {
              activity.cacheService.setCached(str2, false);
              bool1 = true;
            }
          }
        }
      }
    }
    else
    {
      if (activity.playlist != null) {
        AudioCacheService localAudioCacheService = activity.cacheService;
      }
      bool1 = false;
    }
    Boolean localBoolean = new Boolean(bool1);
    return localBoolean;
  }
  
  /**
   * After a cancel, AsyncTask calls this instead of onPostExecute, so the list is not refreshed.
   */
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)activity.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}

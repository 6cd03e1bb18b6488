/*
 * Checks each item of the parent's playlist against the cache service and the player on a
 * background thread. On the main thread it then refreshes the list adapter if anything changed. If
 * the playlist or the cache service is missing, the task returns false without doing any work.
 * Cancelling stops the item loop at the next index and keeps onPostExecute away from the adapter.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio123819SyncTask extends AsyncTask {

    // Brings the cache states of the playlist items in line with the player; returns whether any changed
    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean changed;
      if ((this.parent.playlist != null) && (this.parent.audioCacheService != null))
      {
        // Both values are read once per run, so every item is judged against the same isOnline and
        // isWifi results.
        boolean storageReady = NetworkUtils.isOnline();
        boolean cacheScan = NetworkUtils.isWifi();
        if (this.parent.audioService != null)
        {
          // The current item comes from the player only when the player is playing this same
          // playlist; otherwise AudioItem.empty() is compared instead.
          boolean activePlaylist = this.parent.playlist.matches(this.parent.audioService.getPlaylist());
          AudioItem currentItem;
          if (activePlaylist) {
            currentItem = this.parent.audioService.getCurrentItem();
          } else {
            currentItem = AudioItem.empty();
          }
          int playlistCount = this.parent.playlist.size();
          changed = false;
          for (int index = 0; (index < playlistCount) && (!isCancelled()); index = index + 1)
          {
            AudioItem itemCurrentItem = this.parent.playlist.getItem(index);
            if (itemCurrentItem != null)
            {
              String playbackPath = itemCurrentItem.getUri();
              boolean sameAsCurrent = itemCurrentItem.isSameAs(currentItem);
              if (this.parent.audioCacheService.hasItem(playbackPath))
              {
                CacheItem cacheItem = this.parent.audioCacheService.getItem(playbackPath);
                // A cached flag is cleared when isOnline returned false or the parent's isCached
                // check fails for the path.
                if ((cacheItem.isCached()) && (
                  (!storageReady) || (!this.parent.isCached(playbackPath)))) {
                  this.parent.audioCacheService.setCached(playbackPath, false);
                  changed = true;
                }
                CacheState cacheState = cacheItem.getState();
                // A QUEUED item is downloaded only when isWifi returned true and the item is
                // cacheable and not a live stream.
                if ((cacheScan) && (cacheState == CacheState.QUEUED))
                {
                  if ((itemCurrentItem.isCacheable()) && (!itemCurrentItem.getType().isLiveStream())) {
                    this.parent.audioCacheService.download(itemCurrentItem.getUri(), false, false);
                  }
                }
                else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!activePlaylist) || (!sameAsCurrent)))
                {
                  // An item still marked PLAYING or STREAMING that is not the player's current
                  // item is reset to STOPPED.
                  this.parent.audioCacheService.setState(playbackPath, CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current item's state is written on every run that finds the player playing or
              // paused, so changed is then always true. For example, playing plus streaming marks
              // it STREAMING and forces an adapter refresh.
              if ((activePlaylist) && (sameAsCurrent)) {
                if (this.parent.audioService.isPlaying())
                {
                  if (this.parent.audioService.isStreaming())
                  {
                    this.parent.audioCacheService.setState(playbackPath, CacheState.STREAMING);
                    changed = true;
                  }
                  else
                  {
                    this.parent.audioCacheService.setState(playbackPath, CacheState.PLAYING);
                    changed = true;
                  }
                }
                else if (this.parent.audioService.isPaused())
                {
                  this.parent.audioCacheService.setState(playbackPath, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
        else
        {
          // With no player, only the cached-flag check runs and item states are left untouched.
          int numCachePlaylistItems = this.parent.playlist.size();
          changed = false;
          for (int index = 0; (index < numCachePlaylistItems) && (!isCancelled()); index = index + 1)
          {
            AudioItem cachePlaylistItem = this.parent.playlist.getItem(index);
            if (cachePlaylistItem != null)
            {
              String cacheUri = cachePlaylistItem.getUri();
              if ((this.parent.audioCacheService.hasItem(cacheUri)) && (this.parent.audioCacheService.getItem(cacheUri).isCached()) && ((!storageReady) || (!this.parent.isCached(cacheUri))))
              {
                this.parent.audioCacheService.setCached(cacheUri, false);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        if (this.parent.playlist != null) {
          AudioCacheService cacheService = this.parent.audioCacheService;
        }
        changed = false;
      }
      return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only when a run that was not cancelled reported a change.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.parent.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must refer to the activity before the task runs, since doInBackground dereferences it at
     * once.
     */
    Audio123819 parent;
}

/*
 * Reconciles the cache service's per-item records for Audio123848's playlist in the background. It
 * clears cached flags that the static Audio123848.isCached check does not confirm while online,
 * and starts queued downloads on Wi-Fi. It also sets playing, streaming, paused or stopped states
 * from the playback service. doInBackground returns whether anything changed, and onPostExecute
 * refreshes the list adapter only then and only if the task was not cancelled. Without a playback
 * service only the cached-flag check runs.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask
  extends AsyncTask
{
  /**
   * Must be assigned before execute, since doInBackground dereferences it without a null check.
   */
  Audio123848 audio;

  // Brings each playlist item's cache entry in line with the player's current state.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service nothing is touched and the result is false.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      boolean connected = NetworkUtils.isOnline();
      boolean onWifi = NetworkUtils.isWifi();
      if (this.audio.audioService != null)
      {
        // When the screen's playlist differs from the service's, currentItem is AudioItem.empty(),
        // so no row counts as current and any PLAYING or STREAMING row is stopped.
        boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel stops the scan between items;
        // changes already made stay.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.audio.audioCacheService.hasItem(url))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
              // A cached flag survives only while online and confirmed by Audio123848.isCached;
              // going offline clears the flag on each listed entry that has it.
              if ((cacheItem.isCached()) && (!(connected && Audio123848.isCached(this.audio, url))))
              {
                this.audio.audioCacheService.setCached(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // QUEUED items go to download only on Wi-Fi and only if cacheable and not a live
              // stream; off Wi-Fi a QUEUED item stays queued.
              if ((onWifi) && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getType().isLiveStream()))
                  this.audio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.audio.audioCacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is set whether or not hasItem found it above; a player that
            // is neither playing nor paused leaves it unchanged.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.audio.audioCacheService.hasItem(url)) && (this.audio.audioCacheService.getItem(url).isCached()) && (!(connected && Audio123848.isCached(this.audio, url))))
            {
              this.audio.audioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.audio.playlist != null)
      {
        AudioCacheService cacheService = this.audio.audioCacheService;
      }
      changed = false;
    }
    // Boxed so onPostExecute can unwrap it from the untyped AsyncTask result.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // result is a Boolean on every path, since each branch of doInBackground returns one.
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}

/*
 * Background pass that brings the cache service's records for Audio123839's playlist in line with
 * network and player state. doInBackground walks the playlist, clears stale cached flags,
 * downloads queued items on Wi-Fi, stops entries no longer playing and stamps the current item's
 * play state. It returns a Boolean dirty flag, and onPostExecute uses it to refresh the list
 * adapter. The player field is dereferenced without a check, so it must be set before execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask
{
  Audio123839 player;

  @Override protected final Object doInBackground(Object args[]) {
    boolean dirty = false;
    // With no playlist or no cache service nothing is reconciled and the result stays false.
    if(player.playlist == null || player.audioCacheService==null) {
      if(player.playlist!=null) {
        AudioCacheService cs = player.audioCacheService; /* unused currently */
      }
    }
    else {
      boolean hasConnection = NetworkUtils.isOnline();
      boolean hasWifi = NetworkUtils.isWifi();
      if(player.audioService!=null) {
        boolean playlistMatches = player.playlist.matches(player.audioService.getPlaylist());
        // If the service plays another playlist, the current item is AudioItem.empty(), and the
        // check further down skips play-state stamping.
        AudioItem currentItem = playlistMatches ? player.audioService
          .getCurrentItem() : AudioItem.empty();
        int sz = player.playlist.size();
        for(int i=0; i<sz && !isCancelled(); ++i) {
          AudioItem item = player.playlist.getItem(i);
          if(item==null) continue;
          String productId = item.getUri();
          boolean isCurrent = item.isSameAs(currentItem);
          if(player.audioCacheService.hasItem(productId)) {
            CacheItem cached = player.audioCacheService.getItem(productId);
            // Example: a cached item loses its flag whenever the device is offline; online, it
            // keeps the flag only while player.isCached(productId) is true.
            if(cached.isCached() && (!hasConnection || !player.isCached(productId))) {
              player.audioCacheService.setCached(productId, false);
              dirty = true;
            }
            CacheState state = cached.getState();
            if(hasWifi && state==CacheState.QUEUED) {
              if(item.isCacheable() && !item.getType().isLiveStream()) {
                // Starting a download does not set dirty.
                player.audioCacheService.download(item.getUri(), false, false);
              }
            }
            else if((state==CacheState.PLAYING || state==CacheState.STREAMING) && 
                        (!playlistMatches || !isCurrent)) {
              player.audioCacheService.setState(productId, CacheState.STOPPED);
              dirty = true;
            }
          }
          // Only the service's current item goes on to the play-state stamping below, even if it
          // has no cache record.
          if(!playlistMatches || !isCurrent) continue;
          if(player.audioService.isPlaying()) {
            if(player.audioService.isStreaming()) {
              player.audioCacheService.setState(productId, CacheState.STREAMING);
              dirty = true;
            }
            else {
              player.audioCacheService.setState(productId, CacheState.PLAYING);
              dirty = true;
            }
          }
          else if(player.audioService.isPaused()) {
            player.audioCacheService.setState(productId, CacheState.PAUSED);
            dirty = true;
          }
        }
      }
      else {
        // Without a player service only the cached flags are reconciled.
        int sz = player.playlist.size();
        for(int i=0; i<sz && !isCancelled(); ++i) {
          AudioItem item = player.playlist.getItem(i);
          if(item==null) continue;
          String productId = item.getUri();
          if(!player.audioCacheService.hasItem(productId)) continue;
          CacheItem cached = player.audioCacheService.getItem(productId);
          if(cached.isCached() && (!hasConnection || !player.isCached(productId))) {
            player.audioCacheService.setCached(productId, false);
            dirty = true;
          }
        }
      }
    }
    return new Boolean(dirty);
  }

  @Override protected final void onCancelled() {
  }

  @Override protected final void onPostExecute(Object arg) {
    boolean dirty = ((Boolean)arg).booleanValue();
    // A cancelled task or an unchanged pass skips the adapter refresh.
    if(!isCancelled() && dirty) {
      BaseAdapter listAdapter = (BaseAdapter)player.getListAdapter();
      if(listAdapter!=null) { listAdapter.notifyDataSetChanged(); }
    }
  }
}

/*
 * Background pass that brings the cache service's records for Audio123840's playlist in line with
 * network and player state, then refreshes the list when something changed. For each playlist
 * item, doInBackground can clear a stale cached flag, start a download, set a stale PLAYING or
 * STREAMING entry to STOPPED, or stamp the service's current item with its play state. The Boolean
 * it returns is read by onPostExecute. The player field must be set before execute, because it is
 * used without a null check.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask
{
  Audio123840 player;

  @Override protected final Object doInBackground(Object args[]) {
    boolean changed = false;
    // No playlist or no cache service means nothing to reconcile, and false is returned.
    if(player.playlist == null || player.audioCacheService==null) {
      if(player.playlist!=null) {
        AudioCacheService cs = player.audioCacheService; /* unused currently */
      }
    }
    else {
      boolean shouldCache = NetworkUtils.isOnline();
      boolean haveWifi = NetworkUtils.isWifi();
      if(player.audioService != null) {
        Playlist playlist = player.playlist;
        boolean playlistMatches = playlist.matches(player.audioService.getPlaylist());
        // A playlist mismatch gives AudioItem.empty() as current item; play-state stamping is
        // skipped anyway by the check at the end of the loop.
        AudioItem currentItem = !playlistMatches ? AudioItem.empty() : player.audioService.getCurrentItem();
        int listSize = player.playlist.size();
        // Cancelling stops the loop between items; changes already made to the cache service are
        // kept.
        for(int idx = 0; idx<listSize && !isCancelled(); ++idx) {
          AudioItem nextItem = (AudioItem)player.playlist.getItem(idx);
          if(nextItem==null) continue;
          String productId = nextItem.getUri();
          boolean isCurrentItem = nextItem.isSameAs(currentItem);
          if(player.audioCacheService.hasItem(productId)) {
            CacheItem cacheItem = player.audioCacheService.getItem(productId);
            // The cached flag is dropped when offline, or when the cached file is missing.
            if(cacheItem.isCached() && (!shouldCache || !player.isCached(productId))) {
              player.audioCacheService.setCached(productId, false);
              changed = true;
            }
            CacheState cacheState = cacheItem.getState();
            // Queued items are downloaded only on Wi-Fi, and only if the item is cacheable and
            // not a live stream.
            if(haveWifi && ( cacheState==CacheState.QUEUED)) {
              if(nextItem.isCacheable() && !nextItem.getType().isLiveStream()) {
                // A download request alone leaves changed false, so it causes no list refresh.
                player.audioCacheService.download(nextItem.getUri(), false, false);
              }
            }
            else if(( cacheState==CacheState.PLAYING || cacheState==CacheState.STREAMING) && 
                        (!playlistMatches || !isCurrentItem)) {
              player.audioCacheService.setState(productId, CacheState.STOPPED);
              changed = true;
            }
          }
          // Only the service's current item in a matching playlist reaches here. It becomes
          // STREAMING or PLAYING while playing, or PAUSED when paused, and otherwise keeps its
          // state.
          if(!playlistMatches || !isCurrentItem) continue;
          if(player.audioService.isPlaying()) {
            if(player.audioService.isStreaming()) {
              player.audioCacheService.setState(productId, CacheState.STREAMING);
              changed = true;
            }
            else {
              player.audioCacheService.setState(productId, CacheState.PLAYING);
              changed = true;
            }
          }
          else if(player.audioService.isPaused()) {
            player.audioCacheService.setState(productId, CacheState.PAUSED);
            changed = true;
          }
        }
      }
      else {
        // With no player service bound, only the cached flags are checked; play states stay as
        // they are.
        int listSize = player.playlist.size();
        for(int idx = 0; idx<listSize && !isCancelled(); ++idx) {
          AudioItem nextItem = (AudioItem)player.playlist.getItem(idx);
          if(nextItem==null) continue;
          String productId = nextItem.getUri();
          if(!player.audioCacheService.hasItem(productId)) continue;
          CacheItem cacheItem = player.audioCacheService.getItem(productId);
          if(cacheItem.isCached() && (!shouldCache || !player.isCached(productId))) {
            player.audioCacheService.setCached(productId, false);
            changed = true;
          }
        }
      }
    }
    // The flag is boxed because AsyncTask hands results over as Object.
    Object tempChated = (Object)new Boolean(changed);
    return tempChated;
  }

  @Override protected final void onCancelled() {
  }

  @Override protected final void onPostExecute(Object result) {
    boolean changed = ((Boolean)result).booleanValue();
    // The refresh is skipped after cancellation or when no record changed.
    if(!isCancelled() && changed) {
      BaseAdapter listAdapter = (BaseAdapter)player.getListAdapter();
      if(listAdapter!=null)
        listAdapter.notifyDataSetChanged();
    }
  }
}

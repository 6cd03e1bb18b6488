/*
 * Runs in the background to bring each playlist entry's cache record in line with the network
 * flags and the playback service, then, on the UI thread, asks the list adapter to redraw if any
 * record changed. All state comes from owner: its playlist, cacheService, audioService,
 * isCached(id) and list adapter. owner must be assigned before the task executes, because
 * doInBackground reads it first. The scan stops between items when the task is cancelled, and a
 * cancelled run never triggers a redraw.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask15 extends AsyncTask {
   /**
    * Activity whose playlist, services and adapter this task reads and updates; it is not assigned
    * in this class.
    */
   Audio123734 owner;

   // Brings the cache entries of the playlist in line with the playback state; returns whether the list changed.
   protected final Object doInBackground(Object[] params) {
      // Any setCached or setState call below sets this, even one that writes the state the record
      // already had. So while the current item plays or is paused, every run reports a change.
      boolean changed = false;
      // With no playlist or no cache service, the task touches nothing and returns false.
      if(this.owner.playlist != null && this.owner.cacheService != null) {
         // Both flags are read once per run, so a network change during the loop only takes effect
         // on the next run.
         boolean online = NetworkUtils.isOnline();
         boolean autoCache = NetworkUtils.isWifi();
         if(this.owner.audioService != null) {
            // When the service plays another playlist, currentItem is AudioItem.empty(). The
            // current-item branch is still skipped, because it also requires isPlaylistCurrent.
            boolean isPlaylistCurrent = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
            AudioItem currentItem = isPlaylistCurrent?this.owner.audioService.getCurrentItem():AudioItem.empty();
            int count = this.owner.playlist.size();

            // count is taken once before the loop. isCancelled is tested per item, so a cancel
            // ends the scan between two entries.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.owner.playlist.getItem(i);
               if(item != null) {
                  // The URI is the key used for every cache-service lookup and update.
                  String id = item.getUri();
                  boolean isCurrentItem = item.isSameAs(currentItem);
                  if(this.owner.cacheService.hasItem(id)) {
                     CacheItem c = this.owner.cacheService.getItem(id);
                     // setCached(id, false) is applied when the entry is cached and either online is
                     // false or the cached file does not exist.
                     if(c.isCached() && (!online || !this.owner.isCached(id))) {
                        this.owner.cacheService.setCached(id, false);
                        changed = true;
                     }

                     CacheState state = c.getState();
                     // QUEUED entries are downloaded only when autoCache is set; without
                     // it a QUEUED entry is left alone.
                     if(autoCache && state == CacheState.QUEUED) {
                        // Live streams and items that are not cacheable stay QUEUED even when
                        // autoCache is set. Starting a download does not set changed, so on its
                        // own it causes no redraw.
                        if(item.isCacheable() && !item.getType().isLiveStream()) {
                           this.owner.cacheService.download(item.getUri(), false, false);
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING record is reset to STOPPED once it is no longer
                        // the service's current item, or once its playlist is not the one being
                        // played.
                        if(!isPlaylistCurrent || !isCurrentItem) {
                           this.owner.cacheService.setState(id, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // This runs after the stop step, so the current item ends up with its live
                  // state. It does not check hasItem first.
                  if(isPlaylistCurrent && isCurrentItem) {
                     // Playing wins over paused. When neither holds, the record keeps whatever
                     // state it had, for example STOPPED.
                     if(this.owner.audioService.isPlaying()) {
                        if(this.owner.audioService.isStreaming()) {
                           this.owner.cacheService.setState(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.owner.cacheService.setState(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            int count = this.owner.playlist.size();

            // Without a playback service only the cached-flag cleanup runs; playback states stay
            // as they are.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.owner.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.owner.cacheService.hasItem(id) && this.owner.cacheService.getItem(id).isCached() && (!online || !this.owner.isCached(id))) {
                     this.owner.cacheService.setCached(id, false);
                     changed = true;
                  }
               }
            }
         }
      } 

      // The result is boxed because the raw AsyncTask hands results over as Object; onPostExecute
      // unboxes it.
      return new Boolean(changed);
   }

   /**
    * Runs on the UI thread, where notifying the adapter is allowed.
    */
   protected final void onPostExecute(Object result) {
      boolean changed = ((Boolean)result).booleanValue();
      if(!this.isCancelled() && changed) {
         // The cast expects the owner's adapter to be a BaseAdapter; a null adapter is simply
         // skipped.
         BaseAdapter pla = (BaseAdapter)this.owner.getListAdapter();
         if(pla != null) {
            pla.notifyDataSetChanged();
         }
      }

   }

   /**
    * Empty: entries already updated by a cancelled run stay as written, and no redraw is
    * requested.
    */
   protected final void onCancelled() {
   }
}

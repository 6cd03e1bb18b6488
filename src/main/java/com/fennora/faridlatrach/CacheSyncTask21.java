package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs on a background thread over the owner's playlist; the adapter is refreshed only when a pass
 * finishes uncancelled with a change.
 */
final class CacheSyncTask21 extends AsyncTask {
   Audio123737 owner;

   // Brings the cache entries of the playlist in line with the playback state; returns whether the list changed.
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      // With no playlist or no cache service nothing is touched and false is returned.
      if(this.owner.playlist != null && this.owner.audioCacheService != null) {
         boolean online = NetworkUtils.a();
         boolean autoCache = NetworkUtils.b();
         if(this.owner.audioService != null) {
            boolean isPlaylistCurrent = this.owner.playlist.b(this.owner.audioService.t());
            AudioItem currentItem = isPlaylistCurrent?this.owner.audioService.z():AudioItem.a();
            int count = this.owner.playlist.c();

            // The loop checks isCancelled() on each step, so a cancelled pass stops early; entries
            // already written keep their new state.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.owner.playlist.b(i);
               if(item != null) {
                  String id = item.b();
                  boolean isCurrentItem = item.a(currentItem);
                  if(this.owner.audioCacheService.b(id)) {
                     CacheItem c = this.owner.audioCacheService.a(id);
                     // a(id, false) is applied when c.c() holds and either online is false or
                     // access$3400 rejects the id.
                     if(c.c() && (!online || !Audio123737.access$3400(this.owner, id))) {
                        this.owner.audioCacheService.a(id, false);
                        changed = true;
                     }

                     CacheState state = c.b();
                     // QUEUED entries get a(..., false, false) only when autoCache is set; without
                     // it a QUEUED entry is left alone.
                     if(autoCache && state == CacheState.QUEUED) {
                        if(item.l() && !item.e().b()) {
                           this.owner.audioCacheService.a(item.b(), false, false);
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING entry that is not the current item of the
                        // service's playlist is reset to STOPPED.
                        if(!isPlaylistCurrent || !isCurrentItem) {
                           this.owner.audioCacheService.setState(id, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // This runs even for an id with no cache entry. It comes after the reset above,
                  // so the current item's state is written last.
                  if(isPlaylistCurrent && isCurrentItem) {
                     if(this.owner.audioService.B()) {
                        if(this.owner.audioService.F()) {
                           this.owner.audioCacheService.setState(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.owner.audioCacheService.setState(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.owner.audioService.C()) {
                        this.owner.audioCacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            int count = this.owner.playlist.c();

            // Without a playback service only the c() cleanup runs; playback states stay as they
            // are.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.owner.playlist.b(i);
               if(item != null) {
                  String id = item.b();
                  if(this.owner.audioCacheService.b(id) && this.owner.audioCacheService.a(id).c() && (!online || !Audio123737.access$3400(this.owner, id))) {
                     this.owner.audioCacheService.a(id, false);
                     changed = true;
                  }
               }
            }
         }
      } 

      return new Boolean(changed);
   }

   protected final void onPostExecute(Object result) {
      boolean changed = ((Boolean)result).booleanValue();
      if(!this.isCancelled() && changed) {
         BaseAdapter pla = (BaseAdapter)this.owner.getListAdapter();
         if(pla != null) {
            pla.notifyDataSetChanged();
         }
      }

   }

   protected final void onCancelled() {
   }
}

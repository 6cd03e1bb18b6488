/*
 * Reconciles the cache service's per-track records with the playlist and the playback service on a
 * background thread. doInBackground visits each playlist item, clears cached flags whose file or
 * connection is gone and starts queued downloads of remote tracks on Wi-Fi. When a playback
 * service is present, it also writes playing, streaming, paused or stopped states, and it returns
 * true if any record was written. onPostExecute notifies the list adapter only for a changed,
 * uncancelled run. Everything goes through the audio field, which has to be assigned before
 * execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
   
    @Override
    protected final Object doInBackground(Object... arrayOfObj) {
        // A missing playlist or cache service means there is nothing to reconcile, so false is
        // returned.
        if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {

            // Sampled once per run: online status decides whether cached flags survive, and Wi-Fi
            // decides whether queued downloads begin.
            boolean mayBugImproveCaching = NetworkUtils.isOnline();
            boolean missedCachingIfConnected = NetworkUtils.isWifi();
 
            boolean changed = false;
            if (this.audio.audioService != null) {
                AudioItem idItem = null;
                // If the service is playing a different playlist, idItem is the empty item, so no
                // row matches the current track and every PLAYING or STREAMING record here is
                // stopped.
                boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                if (isCurrentPlaylist) {
                    idItem = this.audio.audioService.getCurrentItem();
                }
                else {
                    idItem = AudioItem.empty();
                }
                
                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Tested on every iteration so cancellation returns promptly with whatever
                    // changes were already made.
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }
                    
                    AudioItem current = this.audio.playlist.getItem(i);
                    if (current != null) {
                        String trackId = current.getUri();
                        boolean isCurrentTrack = current.isSameAs(idItem);
                        CacheItem cacheItem = null;

                        if (this.audio.audioCacheService.hasItem(trackId)) {
                            cacheItem = this.audio.audioCacheService.getItem(trackId);
              
                            // The cached flag is cleared unless the device is connected and
                            // the track's cached file exists.
                            if (cacheItem.isCached() && !(mayBugImproveCaching && this.audio.isCached(trackId))) {
                                this.audio.audioCacheService.setCached(trackId, false);
                                changed = true;
                            }                            
                     
                            CacheState cacheState = cacheItem.getState();                          
                            // A QUEUED track starts downloading only on Wi-Fi, and only when it is
                            // remote and not a live stream; other queued tracks wait for a later
                            // run.
                            if (missedCachingIfConnected && cacheState == CacheState.QUEUED) {
                                if (current.isRemote() && !current.getType().isLiveStream()) {
                                    this.audio.audioCacheService.download(current.getUri(), false, false);
                                }
                            }                        
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING record that no longer belongs to the
                                // service's current track is set to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentTrack) {
                                    this.audio.audioCacheService.setState(trackId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's state is overwritten from the service after the
                        // checks above. changed becomes true even when the state is unchanged, so
                        // each run during playback leads to an adapter refresh. A stopped service
                        // writes nothing here.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setState(trackId, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.audioCacheService.setState(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setState(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }                    
                }            
            }
            else {
                // With no playback service, only cached flags are reconciled and states stay as
                // they were.
                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }
                    
                    AudioItem current = this.audio.playlist.getItem(i);
                    if (current != null) {
                        String trackId = current.getUri();
                        if (this.audio.audioCacheService.hasItem(trackId)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(trackId);
                            if (cacheItem.isCached() && !(mayBugImproveCaching && this.audio.isCached(trackId))) {
                                this.audio.audioCacheService.setCached(trackId, false);
                                changed = true;
                            }
                        }
                    }                    
                } 
            }
            
            return new Boolean(changed);
        }
        
        return new Boolean(false);
    }
      
    protected final void onCancelled() {
    
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Refreshing the adapter makes the list redraw with the updated cache states.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
          Audio123851 audio;
	
}

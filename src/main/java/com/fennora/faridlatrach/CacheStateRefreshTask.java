/*
 * Reconciles the cache service's per-track entries with network and playback state on a background
 * thread, then refreshes the list adapter if anything changed. With an audio service present, it
 * also downloads queued tracks, stops entries left playing or streaming, and marks the service's
 * current track as streaming, playing or paused. Without an audio service, it only clears stale
 * cached flags. Nothing happens unless both the playlist and the cache service exist.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {

	/**
	 * Must be assigned before execute(), because doInBackground reads it without a null check.
	 */
	Audio123803 player;
	
	@Override
	protected final Object doInBackground(Object[] params) {
	    boolean refreshNeeded = false;

	    if (player.playlist != null && player.cacheService != null) 
	      {
	    	final boolean haveNetwork = NetworkUtils.isOnline();
	    	final boolean haveWifi = NetworkUtils.isWifi();

	    	if (player.audioService != null) {
	    		// When the service holds another playlist, the current-track block below is
	    		// skipped for every item, and every PLAYING or STREAMING entry gets stopped.
	    		final boolean isOurPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());

	    		final AudioItem currentAudio = isOurPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

	    		final int count = player.playlist.size();

	    		// isCancelled() is checked for each item, so cancel() ends the loop early.
	    		for (int i = 0; i < count && !isCancelled(); i++) {
	    			final AudioItem audio = player.playlist.getItem(i);

	    			if (audio != null) {

	    				final String path = audio.getUri();
	    				
	    				final boolean isCurrentAudio =
	    					audio.isSameAs(currentAudio);				
	    				
	    				
	    				if (player.cacheService.hasItem(path)) {
	    					final CacheItem entry = player.cacheService.getItem(path);
	    					if (entry.isCached()) {
	    						// Clears the cached flag unless the device is online and
	    						// player.isCached(path) agrees; when offline, every cached entry
	    						// is cleared.
	    						if (!(haveNetwork && player.isCached(path))) 
	    						{
	    							player.cacheService.setCached(path, false);
	    							refreshNeeded = true;
	    						}
	    					}							

	    					// Queued items are handled only on wifi; items that are
	    					// playing or streaming but not current are stopped
	    					final CacheState state = entry.getState();

	    					// Besides wifi, a download needs an item that is cacheable and not a
	    					// live stream; starting a download does not set refreshNeeded.
	    					if (haveWifi && state == CacheState.QUEUED) {                  

	    						if (audio.isCacheable() && !audio.getType().isLiveStream()) {
	    							player.cacheService.download(audio.getUri(), false, false);
	    						}
	    					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
	    						if (!isOurPlaylist || !isCurrentAudio) {
	    							player.cacheService.setState(path, 
	    								CacheState.STOPPED);
	    							refreshNeeded = true;
	    						}
	    					}
	    				}

	    				// These set refreshNeeded even when the state was already the same, so the
	    				// adapter is refreshed on each run while the current track plays or is
	    				// paused.
	    				if (isOurPlaylist && isCurrentAudio) {                   
	    					if (player.audioService.isPlaying()) {
	    						if (player.audioService.isStreaming()) {
	    							player.cacheService.setState(path, CacheState.STREAMING);
	    							refreshNeeded = true;
	    						} else {
	    							player.cacheService.setState(path, CacheState.PLAYING);     
	    							refreshNeeded = true;
	    						}
	    					} else if (player.audioService.isPaused()) {
	    						player.cacheService.setState(path, CacheState.PAUSED);
	    						refreshNeeded = true;
	    					}
	    				}
	    			}
	    		}
	    	} else {
	    		final int count = player.playlist.size();

	    		for (int i = 0; i < count && !isCancelled(); i++) {
	    			final AudioItem audio = player.playlist.getItem(i);
	    			
	    			if (audio != null) {
	    				final String path = audio.getUri();

	    				if (player.cacheService.hasItem(path)) {
	    					final CacheItem entry = player.cacheService.getItem(path);
	    					if (entry.isCached()) {
	    						if (!(haveNetwork && player.isCached(path))) 
	        					{
	        						player.cacheService.setCached(path, false);
	        						refreshNeeded = true;
	        					}
	    					}	        				
	    				}          
	    			}
	    		}        
	    	}
	      } 
	    else
	      {        
	        if (player.playlist != null) {
	          final AudioCacheService service = player.cacheService;
	        }
	      }       
	    
	    return new Boolean(refreshNeeded);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		final Boolean refreshNeeded = (Boolean) result;

	      // Skipped when the task was cancelled or nothing changed; a null adapter is tolerated.
	      if (!isCancelled() && refreshNeeded) {            
	        final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
	        if (adapter != null) {
	          adapter.notifyDataSetChanged();
	        }
	      } 		
	}
	
	@Override
	protected final void onCancelled() {
	}
}

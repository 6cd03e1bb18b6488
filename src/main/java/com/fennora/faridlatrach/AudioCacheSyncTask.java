/*
 * Background task that brings the cache service's per-item records in line with the current
 * network and playback state for the activity's playlist, and returns whether any record changed.
 * With the audio service bound, it clears stale cached flags, starts downloads for queued items on
 * Wi-Fi, stops items still marked playing or streaming that are not current, and marks the current
 * item playing, streaming or paused. Without the audio service, only cached flags are checked.
 * onPostExecute refreshes the list adapter when something changed and the task was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheSyncTask extends AsyncTask {
	
	Audio123714 activity;
	
    @Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object... args) {
		boolean changed = false;
    	if (activity.playlist != null && activity.cacheService != null) {
    		int count;
			// Both network checks are taken once per run, so a network change during the loop only
			// takes effect on the next run.
			boolean online = NetworkUtils.isOnline();
			boolean canStream = NetworkUtils.isWifi();
    		if (activity.audioService != null) { // audio service is bound
    			// The service's current item only counts when the service holds this same
    			// playlist; otherwise an empty item is used for the comparison.
    			boolean hasCurrent = activity.playlist.matches(activity.audioService.getPlaylist());
    			AudioItem current = hasCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
    			count = activity.playlist.size();
    			for (int i = 0; i < count; i++) {
    				// Cancellation is checked once per item, so a cancelled task stops at the next
    				// item and keeps whatever it has already changed.
    				if (this.isCancelled()) {  
    					break;
    				}
    				AudioItem item = activity.playlist.getItem(i);
    				if (item == null) {
    					continue;
    				}
    				String itemId = item.getUri();
    				boolean isCurrent = item.isSameAs(current);
    				if (activity.cacheService.hasItem(itemId)) {
    					CacheItem cached = activity.cacheService.getItem(itemId);
    					// The cached flag is cleared when offline, or when its cached file does not
    					// exist.
    					if (cached.isCached() && (!online || !activity.isCached(itemId))) {
    						activity.cacheService.setCached(itemId, false);
    						changed = true;
    					}
    					CacheState state = cached.getState();
    					// Queued items are downloaded only on Wi-Fi, if cacheable and no live stream;
    					// a download alone does not mark the list changed.
    					if (canStream && state == CacheState.QUEUED) {
    						if (item.isCacheable() && !item.getType().isLiveStream()) {
    							activity.cacheService.download(item.getUri(), false, false);
    						}
    					}
    					else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrent || !isCurrent)) {
    						// An item still marked playing or streaming that is no longer the
    						// service's current one is set to stopped.
    						activity.cacheService.setState(itemId, CacheState.STOPPED);
    						changed = true;
    					}
    				}
    				// The current item's state is set from the service even when it had no cache
    				// record. A player that is neither playing nor paused leaves that state
    				// unchanged.
    				if (hasCurrent && isCurrent) {
    					if (activity.audioService.isPlaying()) {
    						if (activity.audioService.isStreaming()) {
    							activity.cacheService.setState(itemId, CacheState.STREAMING);
    							changed = true;
    						}
    						else {
    							activity.cacheService.setState(itemId, CacheState.PLAYING);
    							changed = true;
    						}
    					}
    					else if (activity.audioService.isPaused()) {
    						activity.cacheService.setState(itemId, CacheState.PAUSED);
    						changed = true;
    					}
    				}
    			}
    		}
    		else {
    			count = activity.playlist.size();
    			for (int i = 0; i < count; i++) {
    				if (this.isCancelled()) {
    					break;
    				}
    				AudioItem item = activity.playlist.getItem(i);
    				if (item != null) {
    					String itemId = item.getUri();
    					if (activity.cacheService.hasItem(itemId)) {
    						CacheItem cached = activity.cacheService.getItem(itemId);
    						if (cached.isCached() && (!online || !activity.isCached(itemId))) {
    							activity.cacheService.setCached(itemId, false);
    							changed = true;
    						}
    					}
    				}
    			}
    		}
    	}
		return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
    	// The result is the Boolean from doInBackground, which is true when any record changed.
    	boolean results = ((Boolean) result).booleanValue();
		if (!this.isCancelled() && results) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
    }

}

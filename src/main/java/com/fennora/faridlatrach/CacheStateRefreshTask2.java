/*
 * Background task that reconciles the cache service's records for each playlist item with the
 * network and playback state, and reports whether anything changed. With the audio service bound,
 * it clears stale cached flags, downloads queued items on Wi-Fi, stops items left playing or
 * streaming, and sets the current item's playing, streaming or paused state. Otherwise it only
 * clears stale cached flags. onPostExecute refreshes the adapter when the task was not cancelled
 * and the result is true.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask2 extends AsyncTask {

	Audio123715 activity;

	@Override
	protected final Object doInBackground(Object... args) {
		boolean changed = false;
    	if (activity.mPlaylist != null && activity.mCacheService != null) {
    		int count;
			// Network state is read once per run, not once per item.
			boolean online = NetworkUtils.isOnline();
			boolean canStream = NetworkUtils.isWifi();
    		if (activity.mAudioService != null) { // audio service is bound
    			// Current-item matching applies only when the service is playing this playlist;
    			// otherwise an empty item is compared against.
    			boolean hasCurrent = activity.mPlaylist.matches(activity.mAudioService.getPlaylist());
    			AudioItem current = hasCurrent ? activity.mAudioService.getCurrentItem() : AudioItem.empty();
    			count = activity.mPlaylist.size();
    			for (int i = 0; i < count; i++) {
    				// Cancellation is checked before each item, and changes already made are kept.
    				if (this.isCancelled()) {  
    					break;
    				}
    				AudioItem item = activity.mPlaylist.getItem(i);
    				if (item == null) {
    					continue;
    				}
    				String itemId = item.getUri();
    				boolean isCurrent = item.isSameAs(current);
    				if (activity.mCacheService.hasItem(itemId)) {
    					CacheItem cached = activity.mCacheService.getItem(itemId);
    					// A cached flag is cleared when the device is offline or the activity
    					// finds no cached file for the item.
    					if (cached.isCached() && (!online || !activity.isCached(itemId))) {
    						activity.mCacheService.setCached(itemId, false);
    						changed = true;
    					}
    					CacheState state = cached.getState();
    					// Queued items are downloaded only on Wi-Fi, only if cacheable and not a
    					// live stream; starting a download does not count as a change.
    					if (canStream && state == CacheState.QUEUED) {
    						if (item.isCacheable() && !item.getType().isLiveStream()) {
    							activity.mCacheService.download(item.getUri(), false, false);
    						}
    					}
    					else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrent || !isCurrent)) {
    						// An item left playing or streaming that is not the current one is
    						// reset to stopped.
    						activity.mCacheService.setState(itemId, CacheState.STOPPED);
    						changed = true;
    					}
    				}
    				// This runs even if the item had no cache record. A player neither playing nor
    				// paused leaves the state unchanged.
    				if (hasCurrent && isCurrent) {
    					if (activity.mAudioService.isPlaying()) {
    						if (activity.mAudioService.isStreaming()) {
    							activity.mCacheService.setState(itemId, CacheState.STREAMING);
    							changed = true;
    						}
    						else {
    							activity.mCacheService.setState(itemId, CacheState.PLAYING);
    							changed = true;
    						}
    					}
    					else if (activity.mAudioService.isPaused()) {
    						activity.mCacheService.setState(itemId, CacheState.PAUSED);
    						changed = true;
    					}
    				}
    			}
    		}
    		else {
    			count = activity.mPlaylist.size();
    			for (int i = 0; i < count; i++) {
    				if (this.isCancelled()) {
    					break;
    				}
    				AudioItem item = activity.mPlaylist.getItem(i);
    				if (item != null) {
    					String itemId = item.getUri();
    					if (activity.mCacheService.hasItem(itemId)) {
    						CacheItem cached = activity.mCacheService.getItem(itemId);
    						if (cached.isCached() && (!online || !activity.isCached(itemId))) {
    							activity.mCacheService.setCached(itemId, false);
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
	protected final void onCancelled() { 
	}

	@Override
	protected final void onPostExecute(Object result) {
    	boolean results = ((Boolean) result).booleanValue();
		if (!this.isCancelled() && results) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

/*
 * Runs in the background to bring the cache service's record for each playlist item of an
 * Audio123722 in line with the network and the audio player, then refreshes the list adapter on
 * the UI thread if any record changed. doInBackground returns a Boolean that onPostExecute
 * unboxes, and it does nothing when playlist or cacheService is null. The activity field is not
 * set by any constructor and must be assigned before execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskSecondary extends AsyncTask<Object, Object, Object> {
	Audio123722 activity;
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed;
		changed = (Boolean) result;
		// Only a run that was not cancelled and reported a change notifies the adapter; every path
		// of doInBackground returns a non-null Boolean, so the unboxing holds.
		if (!isCancelled() && changed) {
			BaseAdapter adapter;
			adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean wifiConnected;
		boolean mobileConnected;
		int count;
		boolean updated;
		boolean isCurrentPlaylist;
		AudioItem currentItem;
		
		updated = false;
		
		if (activity.playlist != null && activity.cacheService != null) {
			wifiConnected = NetworkUtils.isOnline();
			mobileConnected = NetworkUtils.isWifi();
			
			if (activity.audioService != null) {
				// When the shown playlist is not the player's, no row counts as current, so every
				// PLAYING or STREAMING record is reset to STOPPED below.
				isCurrentPlaylist = activity.playlist
						.matches(activity.audioService.getPlaylist());	
				if (isCurrentPlaylist) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				count = activity.playlist.size();				
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						
						if (activity.cacheService.hasItem(key)) {
							CacheItem des = activity.cacheService.getItem(key);
							// The cached flag is cleared when offline, or when the cached file is
							// missing.
							if (des.isCached() && (!wifiConnected || !activity.isCached(key))) {
								activity.cacheService.setCached(key, false);
								updated = true;
							}

							CacheState st = des.getState();
							// QUEUED items start a download only while mobileConnected is true and
							// the item is cacheable and not a live stream; starting a download
							// does not set updated.
							if (mobileConnected && st == CacheState.QUEUED) {
								if (item.isCacheable()
										&& !item.getType().isLiveStream()) {
									activity.cacheService.download(item.getUri(),
											false, false);
								}
							} else if (st == CacheState.PLAYING
									|| st == CacheState.STREAMING) {
								if (!isCurrentPlaylist || !sameItem) {
									activity.cacheService.setState(key,
											CacheState.STOPPED);
									updated = true;
								}
							}
						}
						
						// Runs even for items with no cache record. Each setState here sets
						// updated even when the state is unchanged, so the list refreshes on every
						// run while the current item plays or is paused; a player doing neither
						// leaves the record alone.
						if (isCurrentPlaylist && sameItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(key,
											CacheState.STREAMING);
									updated = true;
								} else {
									activity.cacheService.setState(key,
											CacheState.PLAYING);
									updated = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(key,
										CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				count = activity.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						if (activity.cacheService.hasItem(key)) {
							CacheItem des = activity.cacheService.getItem(key);
							if (des.isCached() && (!wifiConnected || !activity.isCached(key))) {
								activity.cacheService.setCached(key, false);
								updated = true;
							}							
						}
					}
				}
			}
		}
		
		return new Boolean(updated);
	}
}

/*
 * Walks the playlist off the UI thread, brings each item's entry in cacheService into line with
 * network checks and the player, and returns whether any entry changed. With audioService bound,
 * it also stops stale playing or streaming states, starts downloads for queued items, and marks
 * the current track as playing, streaming or paused. onPostExecute refreshes the list adapter only
 * when the result is true and the task was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task that syncs the cache state of every playlist item with the player
// and refreshes the list when something changed.
final class CacheRefreshTask3 extends AsyncTask {
	/**
	 * The constructor does not set this field, and doInBackground dereferences it, so it must be
	 * assigned before the task runs.
	 */
	Audio123822 audio;

	CacheRefreshTask3() {
	}

	@Override
	protected final void onCancelled() {
	}

	protected final Object doInBackground(Object aobj[]) {
		// Without a playlist or a cache service there is nothing to sync, and false skips the list
		// refresh.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(false);
		}
		boolean isLargeScreen = NetworkUtils.isOnline();
	    boolean isStreamCached = NetworkUtils.isWifi();
		boolean needsUiRefresh = false;

		if (audio.audioService != null) {
			boolean inPlaylist = audio.playlist
					.matches(audio.audioService.getPlaylist());
			AudioItem curTrack;
			// When the service plays another playlist, the current item is AudioItem.empty(). The
			// later current-track checks also require inPlaylist, so no entry is marked as
			// current.
			if (inPlaylist) {
				curTrack = audio.audioService.getCurrentItem();
			} else {
				curTrack = AudioItem.empty();
			}
			int trackNum = audio.playlist.size();
			for (int i = 0; i < trackNum && !isCancelled(); i++) {
				AudioItem curItem = audio.playlist.getItem(i);
				if (curItem != null) {
					String itemHash = curItem.getUri();
					boolean isCurTrack = curItem.isSameAs(curTrack);
					if (audio.cacheService.hasItem(itemHash)) {
						CacheItem cacheState = audio.cacheService
								.getItem(itemHash);
						// The cached flag is cleared when isLargeScreen is false or audio.isCached
						// reports false. For example, cached=true with isLargeScreen=false gives
						// setCached(false) and a refresh.
						if (cacheState.isCached()
								&& ((!isLargeScreen || !audio
										.isCached(itemHash)))) {
							audio.cacheService.setCached(itemHash, false);
							needsUiRefresh = true;
						}
						CacheState trackState = cacheState.getState();
						// A queued item is downloaded only when isStreamCached is true, the item
						// is cacheable and it is not a live stream. A download does not set
						// needsUiRefresh.
						if (isStreamCached && trackState == CacheState.QUEUED) {
							if (curItem.isCacheable() && !curItem.getType().isLiveStream()) {
								audio.cacheService.download(curItem.getUri(), false,
										false);
							}
						} else if ((trackState == CacheState.PLAYING || trackState == CacheState.STREAMING)
								&& ((!inPlaylist || !isCurTrack))) {
							audio.cacheService.setState(itemHash,
									CacheState.STOPPED);
							needsUiRefresh = true;
						}
					}
					// Sets the state of the current track even if it has no cache entry: STREAMING
					// or PLAYING while playing, PAUSED when paused, and unchanged otherwise.
					if (inPlaylist && isCurTrack) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.cacheService.setState(itemHash,
										CacheState.STREAMING);
								needsUiRefresh = true;
							} else {
								audio.cacheService.setState(itemHash,
										CacheState.PLAYING);
								needsUiRefresh = true;
							}
						} else if (audio.audioService.isPaused()) {
							audio.cacheService.setState(itemHash,
									CacheState.PAUSED);
							needsUiRefresh = true;
						}
					}
				}
			}

			return new Boolean(needsUiRefresh);
		}
		// Without audioService, only the cached flags are checked and no states change.
		int trackNum = audio.playlist.size();
		for (int i = 0; i < trackNum && !isCancelled(); i++) {
			AudioItem curItem = audio.playlist.getItem(i);
			if (curItem != null) {
				String itemHash = curItem.getUri();
				if (audio.cacheService.hasItem(itemHash)) {
					CacheItem cacheState = audio.cacheService
							.getItem(itemHash);
					if (cacheState.isCached()
							&& ((!isLargeScreen || !audio
									.isCached(itemHash)))) {
						audio.cacheService.setCached(itemHash, false);
						needsUiRefresh = true;
					}
				}
			}
		}
		return new Boolean(needsUiRefresh);
	}

	protected final void onPostExecute(Object obj) {
		Boolean flag = (Boolean) obj;
		// Checked again because cancel can arrive after doInBackground has returned.
		if (!isCancelled() && flag.booleanValue()) {
			BaseAdapter listadapter = (BaseAdapter) audio
					.getListAdapter();
			if (listadapter != null) {
				listadapter.notifyDataSetChanged();
			}
		}
	}
}

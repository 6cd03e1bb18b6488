/*
 * Runs on a background thread and brings the cache service's per-row flags and states in line with
 * connectivity and the audio service, for the activity's playlist. doInBackground walks the rows
 * in order, writing through the activity's cacheService and reporting whether any write happened.
 * onPostExecute, on the UI thread, turns a true result into a redraw of the list adapter. With no
 * playlist or no cache service the pass does nothing and returns false.
 */
package com.fennora.faridlatrach;

import android.widget.BaseAdapter;

/** Recomputes per-row cache state off the UI thread. */
final class CacheRefreshTaskAlt3 extends
		android.os.AsyncTask {

	/** Owning activity (state source + adapter invalidation). */
	Audio123697 activity;

	@Override
	protected final Object doInBackground(final Object[] args) {
		// Becomes true on any setCached or setState call; download requests alone leave it false.
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean online = com.fennora.faridlatrach.NetworkUtils
					.isOnline();
			// Computed once per pass, so a network change during the loop is seen only on the next
			// run.
			final boolean caching = com.fennora.faridlatrach.NetworkUtils
					.isWifi();
			// The audio service may be unavailable even though a playlist
			// is loaded.
			if (activity.audioService != null) {
				final boolean onPlaylist = activity.playlist
						.matches(activity.audioService.getPlaylist());
				// If the service is on another playlist, current is AudioItem.empty() and
				// onPlaylist is false, so every playing or streaming row is stopped below.
				final com.fennora.faridlatrach.AudioItem current = onPlaylist ? activity.audioService
						.getCurrentItem() : com.fennora.faridlatrach.AudioItem
						.empty();
				final int count = activity.playlist.size();
				// The cancellation check on each row lets a cancelled task stop early, keeping the
				// writes already made.
				for (int i = 0; i < count && !isCancelled(); i++) {
					final com.fennora.faridlatrach.AudioItem track = activity.playlist
							.getItem(i);
					if (track != null) {
						final String key = track.getUri();
						final boolean isCurrent = track
								.isSameAs(current);
						if (activity.cacheService.hasItem(key)) {
							final com.fennora.faridlatrach.CacheItem data = activity.cacheService
									.getItem(key);
							// A cached flag is kept only when online and isCached finds the entry;
							// offline, every cached flag is cleared.
							if (data.isCached()
									&& !(online && Audio123697
											.isCached(activity,
													key))) {
								activity.cacheService.setCached(key,
										false);
								changed = true;
							}
							// Handle queued items:
							final com.fennora.faridlatrach.CacheState status = data
									.getState();
							if (caching
									&& status == com.fennora.faridlatrach.CacheState.QUEUED) {
								if (track.isCacheable()
										&& !track.getType()
												.isLiveStream()) {
									// The download is requested only for cacheable, non-live
									// tracks, and does not mark a change.
									activity.cacheService.download(
											track.getUri(),
											false, false);
								}
							}
							// Mark a playing or streaming row stopped once it
							// is no longer the current track:
							else if (status == com.fennora.faridlatrach.CacheState.PLAYING
									|| status == com.fennora.faridlatrach.CacheState.STREAMING) {
								if (!onPlaylist || !isCurrent) {
									activity.cacheService.setState(
											key,
											com.fennora.faridlatrach.CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// Runs after the stop check, and for the current row sets changed on each
						// pass even if the state is unchanged; for example a streaming current
						// track gets STREAMING again every time, so the list redraws.
						if (onPlaylist && isCurrent) {
							// Handle playing or streaming track:
							if (activity.audioService.isPlaying()) {
								if (activity.audioService
										.isStreaming()) {
									activity.cacheService.setState(
											key,
											com.fennora.faridlatrach.CacheState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setState(
											key,
											com.fennora.faridlatrach.CacheState.PLAYING);
									changed = true;
								}
							}
							// Mark the paused state:
							else if (activity.audioService
									.isPaused()) {
								activity.cacheService.setState(key,
										com.fennora.faridlatrach.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only the cached flags are
				// reconciled.
				final int count = activity.playlist.size();
				// Rows are skipped when null or when the cache service has no entry for their uri.
				for (int i = 0; i < count && !isCancelled(); i++) {
					final com.fennora.faridlatrach.AudioItem track = activity.playlist
							.getItem(i);
					if (track != null) {
						final String key = track.getUri();
						if (activity.cacheService.hasItem(key)
								&& activity.cacheService
										.getItem(key).isCached()
								&& !(online && Audio123697
										.isCached(activity,
												key))) {
							activity.cacheService.setCached(key,
									false);
							changed = true;
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				final AudioCacheService service = activity.cacheService;
			}
		}
		// Never null, so the unboxing in onPostExecute cannot fail on it.
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean changed = (Boolean) result;
		// Only an uncancelled task that changed something asks the adapter to redraw.
		if (!isCancelled() && changed.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) activity
					.getListAdapter();
			if (adapter != null) {
				// Rebind to the freshly updated rows.
				adapter.notifyDataSetChanged();
			}
		}
	}

}

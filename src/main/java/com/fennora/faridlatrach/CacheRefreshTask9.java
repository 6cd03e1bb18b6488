/*
 * Reconciles each playlist row's entry in the cache service with the network and the player on a
 * background thread, then has the list adapter redraw if any entry changed. doInBackground reads
 * the activity's playlist, cacheService and audioService fields, writes cached flags and states
 * through the cache service, and returns whether anything changed. onPostExecute runs afterwards
 * on the UI thread and acts on that Boolean. Nothing is touched unless both the playlist and the
 * cache service are set.
 */
package com.fennora.faridlatrach;

import android.widget.BaseAdapter;

/**
 * Reconciles the cache flags with the playlist and current player state off
 * the UI thread: clears cached flags that no longer apply and reconciles
 * playing/streaming/paused states with the player. Redraws only when
 * something changed.
 */
final class CacheRefreshTask9 extends
		android.os.AsyncTask {

	/** Owning activity (state source + adapter invalidation). */
	Audio123696 activity;

	@Override
	protected final Object doInBackground(final Object[] args) {
		// Set only by cached-flag or state writes; a pass that only starts downloads leaves it
		// false.
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean online = com.fennora.faridlatrach.NetworkUtils
					.isOnline();
			// Queued rows start downloading only when isWifi reports true, while online only
			// decides whether cached flags survive.
			final boolean caching = com.fennora.faridlatrach.NetworkUtils
					.isWifi();
			if (activity.audioService != null) {
				final boolean onPlaylist = activity.playlist
						.matches(activity.audioService.getPlaylist());
				// When the service plays a different playlist, the current item is
				// AudioItem.empty(), and every playing or streaming row below is set to STOPPED
				// whatever isCurrent says.
				final com.fennora.faridlatrach.AudioItem current = onPlaylist ? activity.audioService
						.getCurrentItem() : com.fennora.faridlatrach.AudioItem
						.empty();
				final int count = activity.playlist.size();
				// isCancelled is checked before each row, so a cancelled task returns with only
				// the rows handled so far updated.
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
							// Offline, every cached flag is cleared; online, only entries whose file
							// is in the cache stay cached.
							if (data.isCached()
									&& !(online && Audio123696
											.isCached(activity,
													key))) {
								activity.cacheService.setCached(key,
										false);
								changed = true;
							}
							final com.fennora.faridlatrach.CacheState status = data
									.getState();
							// Starting a download does not count as a change, so it alone never
							// triggers a redraw.
							if (caching
									&& status == com.fennora.faridlatrach.CacheState.QUEUED) {
								if (track.isCacheable()
										&& !track.getType()
												.isLiveStream()) {
									activity.cacheService.download(
											track.getUri(),
											false, false);
								}
							} else if (status == com.fennora.faridlatrach.CacheState.PLAYING
									|| status == com.fennora.faridlatrach.CacheState.STREAMING) {
								if (!onPlaylist || !isCurrent) {
									activity.cacheService.setState(
											key,
											com.fennora.faridlatrach.CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// These writes set changed even when the row already holds that state, so
						// while the current track is playing or paused every pass redraws the
						// list; for example a playing, non-streaming current track gets PLAYING on
						// each pass.
						if (onPlaylist && isCurrent) {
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
							} else if (activity.audioService
									.isPaused()) {
								activity.cacheService.setState(key,
										com.fennora.faridlatrach.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				final int count = activity.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					final com.fennora.faridlatrach.AudioItem track = activity.playlist
							.getItem(i);
					if (track != null) {
						final String key = track.getUri();
						if (activity.cacheService.hasItem(key)
								&& activity.cacheService.getItem(key)
										.isCached()
								&& !(online && Audio123696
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
		// Always a non-null Boolean, which onPostExecute unboxes without a null check.
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean changed = (Boolean) result;
		// A cancelled task or a pass with no change leaves the list as it is.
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

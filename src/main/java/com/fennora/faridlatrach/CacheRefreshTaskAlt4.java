/*
 * Runs in the background to bring the cache service's records for each playlist track in line with
 * network and playback state, and reports whether any record changed so onPostExecute can refresh
 * the list adapter. With the player service bound, it clears stale cached flags, starts Wi-Fi
 * downloads of queued tracks, stops tracks that are no longer current and marks the current track
 * as streaming, playing or paused. Without the player service, it only clears stale cached flags.
 * Both loops stop early on cancellation.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt4 extends AsyncTask {
    /**
     * This field must be assigned before execute, because doInBackground dereferences it without a
     * null check.
     */
    Audio123727 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
                boolean changed = false;
                // With no playlist or no cache service, nothing is touched and the result is
                // false.
                if (activity.playlist == null || activity.cacheService == null) {
                    if (activity.playlist != null) {
                        AudioCacheService cacheService = activity.cacheService;
                    }
                } else {
                    // Network state is read once per pass, so every track in this run is judged
                    // against the same two values.
                    boolean networkAvailable = NetworkUtils.isOnline();
                    boolean cacheAllowed = NetworkUtils.isWifi();
                    if (activity.audioService != null) {
                        // Get current playing item
                        boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                        // When the service holds a different playlist, both state branches below
                        // also test samePlaylist, so no track in this pass is treated as current.
                        AudioItem currentPlaying = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                        int playlistSize = activity.playlist.size();

                        // Cancellation is checked before each item. Changes already made stay in
                        // place, and a cancelled task goes to onCancelled instead of
                        // onPostExecute.
                        for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item == null) {
                                continue;
                            }

                            // The item's URI is the key for every cache-service call in this loop.
                            String key = item.getUri();
                            boolean isCurrent = item.isSameAs(currentPlaying);

                            // Clear the cached flag where the track no longer qualifies
                            if (activity.cacheService.hasItem(key)) {
                                CacheItem cacheItem = activity.cacheService.getItem(key);
                                if (cacheItem.isCached()) {
                                    // A cached flag survives only while the network is available
                                    // and the cached file exists.
                                    boolean networkTrusted = networkAvailable && activity.isFileCached(key);
                                    // For example, when offline networkAvailable is false, so a
                                    // cached track loses its flag even if isFileCached would
                                    // report true.
                                    if (!networkTrusted) {
                                        activity.cacheService.setCached(key, false);
                                        changed = true;
                                    }
                                }

                                // Check for state changes
                                CacheState state = cacheItem.getState();
                                // A download starts only on Wi-Fi, for a QUEUED item that is
                                // cacheable and not a live stream. Starting it does not set
                                // changed.
                                if (cacheAllowed && state == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.getType().isLiveStream()) {
                                        activity.cacheService.download(item.getUri(), false, false);
                                    }
                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    // Check if no longer playing
                                    if (!samePlaylist || !isCurrent) {
                                        activity.cacheService.setState(key, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // Update current playing item state
                            if (samePlaylist && isCurrent) {
                                // A current track that is neither playing nor paused keeps
                                // whatever state it had.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(key, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.cacheService.setState(key, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(key, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    } else {
                        // Without the player service no track can be current, so only the
                        // cached-flag check runs.
                        int playlistSize = activity.playlist.size();
                        for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item == null) {
                                continue;
                            }

                            String key = item.getUri();
                            if (!activity.cacheService.hasItem(key)) {
                                continue;
                            }

                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (!cacheItem.isCached()) {
                                continue;
                            }

                            boolean networkTrusted = networkAvailable && activity.isFileCached(key);
                            if (!networkTrusted) {
                                activity.cacheService.setCached(key, false);
                                changed = true;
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
        Boolean displayUpdated = (Boolean) result;
        // The adapter is refreshed only when the pass changed something and the task was not
        // cancelled in the meantime.
        if (!isCancelled() && displayUpdated.booleanValue()) {
            // Update ListAdapter
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

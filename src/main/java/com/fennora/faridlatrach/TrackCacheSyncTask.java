/*
 * Runs in the background to bring the cache service's per-item records in line with the
 * Audio122635 playlist and playback state, returning a Boolean that tells whether anything
 * changed. Cached flags are cleared when offline or when the file is missing, and queued items are
 * downloaded on wifi. Stale PLAYING or STREAMING entries become STOPPED, and the service's current
 * item gets PLAYING, STREAMING or PAUSED. onPostExecute refreshes the list adapter when a change
 * was made and the run was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackCacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute; the constructor leaves it null and doInBackground
     * dereferences it.
     */
    Audio122635 player;

    TrackCacheSyncTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean namedChanged = false;
        // Without a playlist or a cache service, nothing is changed and false is returned.
        if (this.player.playlist == null || this.player.cacheService == null) {
            if (this.player.playlist != null) {
                AudioCacheService cacheService = this.player.cacheService;
            }
        } else {
            // The results of NetworkUtils.isOnline and isWifi are read once and used for every
            // item in this run.
            boolean highAllowed = NetworkUtils.isOnline();
            boolean autoPlaceHigh = NetworkUtils.isWifi();
            if (this.player.audioService != null) {
                // Only when the service's playlist matches this one is its current item compared.
                // Otherwise the comparison item is AudioItem.empty(), and isCurrentItem is only
                // acted on together with currentInPlaylist.
                boolean currentInPlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());
                AudioItem audioItem = currentInPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.player.playlist.size();
                // Stops early once the task is cancelled. Null items are skipped, and cache
                // entries are looked up by the item's URI.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String strID = item.getUri();
                        boolean isCurrentItem = item.isSameAs(audioItem);
                        if (this.player.cacheService.hasItem(strID)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(strID);
                            if (cacheItem.isCached()) {
                                // A cached entry loses its cached flag when offline, or when its
                                // file is not in the cache.
                                boolean isOld = !highAllowed ? true : false;
                                if (!isOld && !this.player.isCached(strID)) {
                                    isOld = true;
                                }
                                if (isOld) {
                                    this.player.cacheService.setCached(strID, false);
                                    namedChanged = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // On wifi, a QUEUED entry whose item is cacheable and not a live
                            // stream is downloaded. For QUEUED entries the PLAYING/STREAMING
                            // reset below is then skipped.
                            if (autoPlaceHigh && cacheState == CacheState.QUEUED) {
                                // Live streams and items that are not cacheable stay queued.
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!currentInPlaylist || !isCurrentItem)) {
                                this.player.cacheService.setState(strID, CacheState.STOPPED);
                                namedChanged = true;
                            }
                        }
                        // Each state set here marks a change even if the entry already had that
                        // state. So while an item is playing or paused, every run reports true and
                        // refreshes the adapter. This runs even when the cache has no entry for
                        // the URI.
                        if (currentInPlaylist && isCurrentItem) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setState(strID, CacheState.STREAMING);
                                    namedChanged = true;
                                } else {
                                    this.player.cacheService.setState(strID, CacheState.PLAYING);
                                    namedChanged = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setState(strID, CacheState.PAUSED);
                                namedChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only the cached flags are updated; playback states stay as
                // they are.
                int n = this.player.playlist.size();
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String strID = item.getUri();
                        if (this.player.cacheService.hasItem(strID)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(strID);
                            if (cacheItem.isCached()) {
                                boolean isOld = !highAllowed ? true : false;
                                if (!isOld && !this.player.isCached(strID)) {
                                    isOld = true;
                                }
                                if (isOld) {
                                    this.player.cacheService.setCached(strID, false);
                                    namedChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(namedChanged);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean empty = (Boolean) o;
        // A cancelled run never refreshes the adapter, even if doInBackground already changed
        // states.
        if (!isCancelled() && empty) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

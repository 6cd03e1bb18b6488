/*
 * Brings each playlist entry's cache record in line with the network and playback state on a
 * worker thread, then redraws the list on the UI thread if any record changed. doInBackground
 * uncaches entries, starts queued downloads, resets stale playing or streaming marks and marks the
 * current track; onPostExecute reads the returned flag. Both the activity's playlist and
 * cacheService must be set. With no audio service bound, a shorter pass only uncaches.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask15 extends AsyncTask<Object, Object, Object> {
    /**
     * Must be assigned before execute(), since no constructor sets it and doInBackground reads it
     * without a null check.
     */
    Audio123695 activity;

    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean modified;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            final boolean prefetchEnabled = NetworkUtils.isOnline();
            final boolean wifiOnly = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                final boolean contextMatch = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // When the service holds a different playlist, contextMatch is false and
                // currentTrack is never used to set a playing, streaming or paused state.
                final AudioItem currentItem = contextMatch ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                final int itemCount = this.activity.playlist.size();
                modified = false;
                // Cancellation ends the loop early and leaves the remaining entries untouched.
                for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean currentTrack = item.isSameAs(currentItem);
                        if (this.activity.cacheService.hasItem(url)) {
                            final CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            // items still in use stay cached while prefetching is on
                            if (cacheItem.isCached() && !(prefetchEnabled && Audio123695.isCached(this.activity, url))) {
                                this.activity.cacheService.setCached(url, false);
                                modified = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // Downloads start only for QUEUED entries while NetworkUtils.isWifi()
                            // is true, and never for non-cacheable items or live streams.
                            if (wifiOnly && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!contextMatch || !currentTrack)) {
                                this.activity.cacheService.setState(url, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // Playing is checked before paused, and isStreaming() picks STREAMING over
                        // PLAYING. A current track that is neither playing nor paused keeps its
                        // state.
                        if (contextMatch && currentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setState(url, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    this.activity.cacheService.setState(url, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setState(url, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the uncache rule runs; no downloads start and no
                // state marks change.
                final int itemCount = this.activity.playlist.size();
                modified = false;
                for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (this.activity.cacheService.hasItem(url) && this.activity.cacheService.getItem(url).isCached()
                                && !(prefetchEnabled && Audio123695.isCached(this.activity, url))) {
                            this.activity.cacheService.setCached(url, false);
                            modified = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                final AudioCacheService cacheService = this.activity.cacheService;
            }
            modified = false;
        }
        // The flag tells onPostExecute whether the list needs redrawing; without a playlist or
        // cache service it is false.
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean refresh = (Boolean)result;
        // A cancelled task never redraws, even if records changed before it was cancelled.
        if (!this.isCancelled() && refresh) {
            final BaseAdapter playlistAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Runs a background pass over the activity's playlist that reconciles each track's cache-service
 * entry with the current network state and with what the audio service is playing. It returns
 * whether any entry changed, and onPostExecute refreshes the list adapter only in that case. With
 * an audio service it adjusts cached flags, starts queued downloads and sets playback states.
 * Without one it only clears cached flags that no longer hold.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute; it is read on the background thread.
     */
    Audio123826 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.cacheService;
            }
            return new Boolean(false);
        }
        // Network state is read once, so every track in one pass is judged against the same
        // values.
        boolean streamingEnabled = NetworkUtils.isOnline();
        boolean offlineEnabled = NetworkUtils.isWifi();
        boolean currentChanged;
        if (this.activity.audioService != null) {
            // hasCurrent holds only when the service is playing this activity's playlist;
            // currentChanged below then marks the single track that is the service's current item.
            boolean hasCurrent = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
            AudioItem currentPlaying2 = hasCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = this.activity.playlist.size();
            // Cancellation is checked before each track, so a cancelled task stops partway and
            // returns what it has so far.
            for (int i = 0; i < trackCount && !isCancelled(); i++) {
                AudioItem track = this.activity.playlist.getItem(i);
                if (track != null) {
                    String key = track.getUri();
                    currentChanged = track.isSameAs(currentPlaying2);
                    if (this.activity.cacheService.hasItem(key)) {
                        CacheItem item = this.activity.cacheService.getItem(key);
                        // A cached flag is kept only while online and while the activity still has
                        // the file; for example, when offline every cached entry is cleared and
                        // the pass reports a change.
                        if (item.isCached()) {
                            boolean shouldCache;
                            if (streamingEnabled && this.activity.isFileCached(key)) {
                                shouldCache = true;
                            } else {
                                shouldCache = false;
                            }
                            if (!shouldCache) {
                                this.activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = item.getState();
                        // On wifi a queued entry starts a download unless the track is not
                        // cacheable or is a live stream. Otherwise a PLAYING or STREAMING entry is
                        // reset to STOPPED when it is not the service's current track.
                        if (offlineEnabled && state == CacheState.QUEUED) {
                            if (track.isCacheable() && !track.getType().isLiveStream()) {
                                this.activity.cacheService.download(track.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrent || !currentChanged)) {
                            this.activity.cacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current track becomes STREAMING or PLAYING while the service plays and
                    // PAUSED while it is paused. In any other service state its entry is left as
                    // it was.
                    if (hasCurrent && currentChanged) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setState(key, CacheState.STREAMING);
                            } else {
                                this.activity.cacheService.setState(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only the cached-flag check runs, and no playback state is
            // touched.
            int trackCount = this.activity.playlist.size();
            for (int i = 0; i < trackCount && !isCancelled(); i++) {
                AudioItem audioItem = this.activity.playlist.getItem(i);
                if (audioItem != null) {
                    String key = audioItem.getUri();
                    if (this.activity.cacheService.hasItem(key) && this.activity.cacheService.getItem(key).isCached()) {
                        boolean shouldCache;
                        if (streamingEnabled && this.activity.isFileCached(key)) {
                            shouldCache = true;
                        } else {
                            shouldCache = false;
                        }
                        if (!shouldCache) {
                            this.activity.cacheService.setCached(key, false);
                            changed = true;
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
        Boolean changed = (Boolean) result;
        // The list is redrawn only when the pass changed something and was not cancelled; a
        // missing adapter is skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

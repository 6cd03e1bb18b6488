/*
 * Background task that brings the cache service's records for each playlist item into line with
 * network state and playback, and reports whether anything changed. doInBackground clears cached
 * flags that no longer hold, downloads queued items when on Wi-Fi and resets stale playing or
 * streaming records to stopped. It also sets the state of the player's current item from the audio
 * service. onPostExecute then refreshes the list adapter for a true result. Assign the audio field
 * before calling execute, since nothing else sets it.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncWorker extends AsyncTask {
    Audio123718 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // A missing playlist or cache service means nothing to sync, so the result is false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean online = NetworkUtils.isOnline();
            boolean wifi = NetworkUtils.isWifi();
            if (this.audio.audioService != null) {
                // When the player is on another playlist, current becomes AudioItem.empty(), and
                // the per-item state updates below are skipped through playingThis.
                boolean playingThis = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                AudioItem current = playingThis ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // The loop stops at the next item once the task is cancelled.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.audio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(url);
                            // Example: offline, every record marked cached is cleared. Online, a
                            // record is cleared only when isCached(url) is false.
                            if (cacheItem.isCached() && (online && this.audio.isCached(url) ? 1 : 0) == 0) {
                                this.audio.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only on Wi-Fi, and only when cacheable
                            // and not a live stream. This path leaves changed untouched.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThis || !isCurrent)) {
                                this.audio.cacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is set to STREAMING or PLAYING while playing, or to
                        // PAUSED while paused. Any other player state leaves the record as it is.
                        if (playingThis && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service there is no playback to mirror, so only stale cached flags
                // are cleared.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.audio.cacheService.hasItem(url) && this.audio.cacheService.getItem(url).isCached() && (online && this.audio.isCached(url) ? 1 : 0) == 0) {
                            this.audio.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled run or a false result leaves the list untouched, and a missing adapter is
        // skipped.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}

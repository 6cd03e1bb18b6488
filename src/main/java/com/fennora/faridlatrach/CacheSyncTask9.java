/*
 * Brings the cache service's per-item records in line with network state and the player, for each
 * item of the activity's playlist, off the main thread. doInBackground reads the activity field,
 * which the caller must set before execute, and returns a Boolean. onPostExecute uses that Boolean
 * to refresh the list adapter. Without a player service only the cached flags are checked; with
 * one, the record states are also updated.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask {
    /**
     * Left null by the constructor; it must be assigned before the task runs.
     */
    Audio123844 activity;

    CacheSyncTask9() {
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            AudioCacheService audioCacheService;
            if (this.activity.playlist != null) {
                audioCacheService = this.activity.audioCacheService;
            }
            // Returns false, so nothing is refreshed, when either the playlist or the cache
            // service is missing.
            return new Boolean(false);
        }
        // Network state is read once, so every item in a pass sees the same values.
        boolean online = NetworkUtils.isOnline();
        boolean wifi = NetworkUtils.isWifi();
        int size;
        int i;
        AudioItem item;
        AudioItem currentItem;
        String id;
        boolean itemChanged;
        CacheItem cacheItem;
        CacheState state;
        if (this.activity.audioService != null) {
            // The current item counts only when the service is playing this same playlist;
            // otherwise an empty item is used, so no entry matches it.
            boolean playlistPlaying2 = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            if (playlistPlaying2) {
                currentItem = this.activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            size = this.activity.playlist.size();
            boolean dirty = false;
            i = 0;
            // isCancelled is checked before each item, so a cancel stops the loop early; the dirty
            // result gathered so far is still returned.
            while (i < size && !isCancelled()) {
                item = this.activity.playlist.getItem(i);
                if (item != null) {
                    id = item.getUri();
                    itemChanged = item.isSameAs(currentItem);
                    if (this.activity.audioCacheService.hasItem(id)) {
                        cacheItem = this.activity.audioCacheService.getItem(id);
                        // Clears the cached flag unless online and the cached file exists.
                        if (cacheItem.isCached() && !(online && this.activity.isCached(id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            dirty = true;
                        }
                        state = cacheItem.getState();
                        // On wifi a queued record starts a download, but only for cacheable items
                        // that are not live streams; its state and dirty stay unchanged.
                        if (wifi && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                this.activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playlistPlaying2 && itemChanged)) {
                            // A playing or streaming record that is not the current item of the
                            // active playlist is reset to stopped.
                            this.activity.audioCacheService.setState(id, CacheState.STOPPED);
                            dirty = true;
                        }
                    }
                    // Sets the current item's record from the player: streaming or playing while
                    // it plays, paused while it is paused. This runs even when hasItem was false.
                    if (playlistPlaying2 && itemChanged) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setState(id, CacheState.STREAMING);
                            } else {
                                this.activity.audioCacheService.setState(id, CacheState.PLAYING);
                            }
                            dirty = true;
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setState(id, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                }
                i++;
            }
            changed = dirty;
        } else {
            // Without a player service, only stale cached flags are cleared; states are not
            // touched.
            size = this.activity.playlist.size();
            i = 0;
            while (i < size && !isCancelled()) {
                item = this.activity.playlist.getItem(i);
                if (item != null) {
                    id = item.getUri();
                    if (this.activity.audioCacheService.hasItem(id)) {
                        cacheItem = this.activity.audioCacheService.getItem(id);
                        if (cacheItem.isCached() && !(online && this.activity.isCached(id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // A cancelled task or an unchanged result skips the refresh; the adapter may also be null.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

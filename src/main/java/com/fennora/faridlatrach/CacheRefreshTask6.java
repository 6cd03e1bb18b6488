/*
 * Reconciles the activity's playlist with the audio cache service off the UI thread, then
 * refreshes the list adapter if anything changed. doInBackground walks the playlist, clearing
 * stale cached flags, starting queued downloads on Wi-Fi and aligning per-URL cache states with
 * the playback service's current item. It returns whether any state was written. onPostExecute
 * calls notifyDataSetChanged only when that result is true and the task was not cancelled. The
 * activity field must be assigned before execute, because the constructor leaves it null and
 * doInBackground dereferences it.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    Audio123847 activity;

    CacheRefreshTask6() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean boolean1 = (Boolean) result;
        // A cancelled or unchanged refresh leaves the list as it is.
        if (!isCancelled() && boolean1) {
            BaseAdapter window = (BaseAdapter) this.activity.getListAdapter();
            if (window != null) {
                window.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a bound cache service there is nothing to reconcile, so the
        // result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Network state is sampled once, before the loop, so every item in this pass sees the
            // same online and Wi-Fi values.
            boolean netConnected = NetworkUtils.isOnline();
            boolean wifi = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                // When the service holds a different playlist, AudioItem.empty() stands in for the
                // current item. The later checks also require ourPlaylistActive, so no item here
                // counts as current.
                boolean ourPlaylistActive = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                AudioItem current = ourPlaylistActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // Checking isCancelled on each iteration lets cancel() end the walk early. Writes
                // already made stay, and changed reports only those.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        // Only URLs the cache service already tracks get their cached flag and
                        // state corrected. Other items go straight to the playback sync below.
                        if (this.activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // A cached entry loses its flag when there is no network or when
                            // its cached file is missing.
                            if (cacheItem.isCached() && (!netConnected || !Audio123847.isCached(this.activity, url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cs = cacheItem.getState();
                            // On Wi-Fi a QUEUED, cacheable, non-live item starts downloading. This
                            // branch never sets changed, so a download alone does not refresh the
                            // list.
                            if (wifi && cs == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cs == CacheState.PLAYING || cs == CacheState.STREAMING) && (!ourPlaylistActive || !isCurrent)) {
                                this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written from the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused. Any other player state leaves
                        // it untouched.
                        if (ourPlaylistActive && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only stale cached flags are cleared, by the same rule
                // as the branch above.
                int size = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.audioCacheService.hasItem(url) && this.activity.audioCacheService.getItem(url).isCached() && (!netConnected || !Audio123847.isCached(this.activity, url))) {
                            this.activity.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return Boolean.valueOf(changed);
    }
}

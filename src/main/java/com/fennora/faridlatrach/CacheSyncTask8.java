/*
 * Runs a background pass that reconciles each playlist item's cache record with network state and
 * the playback service, then reports whether any record changed. With a playlist and cache service
 * but no audio service, it only clears stale cached flags. With an audio service, it also starts
 * queued downloads on Wi-Fi, stops playing or streaming records of items that are not current, and
 * marks the current item as streaming, playing or paused. onPostExecute refreshes the list adapter
 * only if something changed and the task was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask {
    /**
     * Must be assigned before execute; a null activity throws NullPointerException in
     * doInBackground.
     */
    Audio123842 activity;

    @Override
    final protected Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Network state is sampled once per pass, so every item is judged against the same
            // online and Wi-Fi values.
            boolean online = NetworkUtils.isOnline();
            boolean canDownload = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                // The current item counts only when the service is playing this same playlist;
                // otherwise items are compared with AudioItem.empty().
                boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancelled task stops early and
                // returns whatever changed so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // The cached flag stays set only when the device is online and
                            // the cached file exists. In every other case it is cleared.
                            if (cacheItem.isCached() && !(online && this.activity.isCached(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only on Wi-Fi, and only when cacheable
                            // and not a live stream. Starting a download does not set changed.
                            if (canDownload && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(isCurrentPlaylist && isCurrentItem)) {
                                this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not hasItem reported a record for the URL. If the
                        // service is neither playing nor paused, the record is left as it is.
                        if (isCurrentPlaylist && isCurrentItem) {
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
                // With no audio service, only the cached flag is checked, using the same
                // online-and-file-exists rule as above.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.activity.audioCacheService.hasItem(url) && this.activity.audioCacheService.getItem(url).isCached() && !(online && this.activity.isCached(url))) {
                            this.activity.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            changed = false;
        }
        // The flag is boxed because the task is untyped, and onPostExecute casts it back to
        // Boolean.
        return new Boolean(changed);
    }

    @Override
    final protected void onCancelled() {
    }

    @Override
    final protected void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task never redraws the list, even if it changed records before stopping.
        if (!isCancelled() && bool) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Brings the playlist's cache entries in line with the player state on a background thread, then
 * refreshes the list adapter on the UI thread if any entry changed. For each item with a cache
 * entry it clears the cached flag unless the device is online and Audio123716.isCached agrees,
 * starts queued downloads on Wi-Fi, and sets play states from the audio service. The audio field
 * must be assigned before execute, because doInBackground reads it with no null check.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the player state.
 */
final class CacheSyncTask18 extends AsyncTask {
    Audio123716 audio;

    @Override
    protected Object doInBackground(Object[] params) {
        AudioItem current;

        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false is returned, so
        // onPostExecute does not refresh.
        if ((audio.playlist == null) || (audio.cacheService == null)) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            return changed;
        }

        boolean online = NetworkUtils.isOnline();
        boolean enable = NetworkUtils.isWifi();
        if (audio.audioService != null) {
            boolean playing =
                audio.playlist.matches(audio.audioService.getPlaylist());
            // playing is true only when the service holds this same playlist. Otherwise current is
            // AudioItem.empty(), and the state updates below that need playing are skipped.
            if (playing) {
                current = audio.audioService.getCurrentItem();
            } else {
                current = AudioItem.empty();
            }

            int end = audio.playlist.size();
            // isCancelled is checked before each item so a cancelled task stops early, and
            // onPostExecute then ignores the partial result.
            for (int i = 0; (i < end) && (!isCancelled()); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean sameItem = item.isSameAs(current);
                    if (audio.cacheService.hasItem(key)) {
                        CacheItem cache = audio.cacheService.getItem(key);
                        if (cache.isCached()) {
                            boolean keep =
                                online && audio.isCached(key);
                            if (!keep) {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = cache.getState();
                        // A queued entry downloads only on Wi-Fi and only for a cacheable item
                        // that is not a live stream; starting a download does not count as a
                        // change.
                        if (enable && (state == CacheState.QUEUED)) {
                            if (item.isCacheable()) {
                                if (!item.getType().isLiveStream()) {
                                    audio.cacheService.download(item.getUri(),
                                            false, false);
                                }
                            }
                        } else if ((state == CacheState.PLAYING) ||
                            (state == CacheState.STREAMING)) {
                            // Example: the service plays item 2 of this playlist while item 1's
                            // entry is still PLAYING. Item 1 is set to STOPPED here, item 2
                            // becomes PLAYING below, and changed is true.
                            if (!playing || !sameItem) {
                                audio.cacheService.setState(key,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This does not depend on hasItem. A playing item becomes STREAMING or
                    // PLAYING, a paused one becomes PAUSED, and any other service state leaves it
                    // as it is.
                    if (playing && sameItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setState(key,
                                        CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.cacheService.setState(key,
                                        CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setState(key,
                                    CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }

        } else {
            // Without an audio service only the cached flag is checked, and play states are left
            // untouched.
            int end = audio.playlist.size();
            for (int i = 0; (i < end) && (!isCancelled()); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if (audio.cacheService.hasItem(key)) {
                        CacheItem cache = audio.cacheService.getItem(key);
                        if (cache.isCached()) {
                            boolean keep =
                                online && audio.isCached(key);
                            if (!keep) {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object param) {
        boolean updated;
        Boolean result = (Boolean)param;

        // A cancelled task never refreshes; notifyDataSetChanged runs only when an entry changed
        // and an adapter exists.
        if (!isCancelled()) {
            updated = result.booleanValue();
            if (updated) {
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}

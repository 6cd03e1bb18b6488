/*
 * Runs the same cache reconciliation for the Audio123834 screen in the background, then refreshes
 * its list if anything changed. For each playlist item, keyed by URI, the cached flag is dropped
 * when offline or when activity.isCached fails, and QUEUED items start downloading on Wi-Fi. When
 * the audio service plays the same playlist, stale PLAYING or STREAMING entries become STOPPED and
 * the current item takes the service's state. Without an audio service only the cached flag is
 * rechecked. The activity field must be set before execute, since doInBackground uses it
 * immediately.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskSecond extends AsyncTask<Object, Object, Object> {
    /**
     * Screen whose playlist, services and adapter are read and updated by this task.
     */
    Audio123834 activity;

    @Override
    protected Object doInBackground(Object... params) {
        // Set on any cached-flag or state write; decides whether onPostExecute refreshes the list.
        boolean changed = false;
        if (activity.playlist != null
                && activity.cacheService != null) {
            // Network status is sampled once, so all items in one pass see the same online and
            // Wi-Fi values.
            boolean networkAvailable = NetworkUtils.isOnline();
            boolean metered = NetworkUtils.isWifi();
            if (activity.audioService != null) {
                boolean servicePlaylistMatches = activity.playlist
                        .matches(activity.audioService.getPlaylist());
                // With a different service playlist, servicePlaylistMatches is false. No item gets
                // marked as current, and PLAYING or STREAMING entries are all reset to STOPPED.
                AudioItem currentItem = servicePlaylistMatches
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // A cancelled task stops here; its result goes to onCancelled, which ignores
                    // it.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    // Null playlist slots are skipped.
                    if (item == null) {
                        continue;
                    }
                    // The URI serves as the cache key for every lookup and update below.
                    String key = item.getUri();
                    boolean sameCurrentItem = item.isSameAs(currentItem);
                    if (activity.cacheService.hasItem(key)) {
                        CacheItem cacheItem = activity.cacheService.getItem(key);
                        // A cached entry stays marked as cached only while the network is up and
                        // its cached file is present.
                        if (cacheItem.isCached()) {
                            boolean mdsOnline = networkAvailable
                                    && activity.isCached(key);
                            if (!mdsOnline) {
                                activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Downloads begin only for QUEUED entries on Wi-Fi that are cacheable and
                        // not live streams. Off Wi-Fi a QUEUED entry is left untouched, and
                        // starting a download does not count as a change.
                        if (metered && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            // Entries left PLAYING or STREAMING are reset to STOPPED unless they
                            // are the service's current item in the same playlist. For example,
                            // once playback moves from item 2 to item 3, item 2 is stopped here.
                            if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                if (!servicePlaylistMatches || !sameCurrentItem) {
                                    activity.cacheService.setState(key,
                                            CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    // Applies after the reset above and regardless of whether the key existed. It
                    // sets STREAMING or PLAYING while playing and PAUSED when paused, and leaves
                    // the entry unchanged otherwise.
                    if (servicePlaylistMatches && sameCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(key,
                                        CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService
                                        .setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service bound, only entries already marked cached are rechecked;
                // playback states stay as they are.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    if (!activity.cacheService.hasItem(key)
                            || !activity.cacheService.getItem(key).isCached()) {
                        continue;
                    }
                    boolean mdsOnline = networkAvailable
                            && activity.isCached(key);
                    if (!mdsOnline) {
                        activity.cacheService.setCached(key, false);
                        changed = true;
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cache = activity.cacheService;
            }
        }
        // Boxed because the task's result type is Object.
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
        // Ignore
    }

    @Override
    protected void onPostExecute(Object result) {
        // Safe to unbox because doInBackground always returns a non-null Boolean.
        Boolean changed = (Boolean) result;
        // The adapter is notified on the main thread only after an uncancelled run that changed
        // something.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

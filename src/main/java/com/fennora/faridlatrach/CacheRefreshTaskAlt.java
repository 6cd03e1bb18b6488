/*
 * Runs on a background thread and makes the cache service's entry for each item in the activity's
 * playlist agree with the player and with local storage. doInBackground clears cached flags that
 * no longer hold, queues downloads on Wi-Fi, and marks the player's item playing, streaming or
 * paused while stopping the others. It returns a Boolean, and onPostExecute uses it on the UI
 * thread to decide whether to call notifyDataSetChanged. If the activity has no playlist or no
 * audioCacheService, nothing is changed and the result is false.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {

    Audio123818 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean stateChanged = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Connectivity is sampled once at the start, so a change during the walk waits for the
            // next run.
            boolean networkAvailable = NetworkUtils.isOnline();
            boolean isWifi = NetworkUtils.isWifi();
            if (activity.audioService != null) {
                // The current item counts only if the activity's playlist matches the player's. If
                // not, each item is compared against AudioItem.empty() instead.
                boolean isInPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = isInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                for (int i = 0, playlistSize = activity.playlist.size(); i < playlistSize; i++) {
                    // Cancellation is checked on each item, so cancel() stops the walk promptly,
                    // and the list is then not refreshed.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemHtml = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (activity.audioCacheService.hasItem(itemHtml)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemHtml);
                        // A cached flag is cleared unless the network is up and the cached file
                        // is still on disk.
                        if (cacheItem.isCached() && !(networkAvailable && activity.isCached(itemHtml))) {
                            activity.audioCacheService.setCached(itemHtml, false);
                            stateChanged = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued entry is downloaded only on Wi-Fi, and only when the item is
                        // cacheable and not a live stream. This path leaves stateChanged as it
                        // was.
                        if (isWifi && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isInPlaylist || !isCurrent)) {
                            // A playing or streaming entry that is no longer the player's current
                            // item is set to STOPPED.
                            activity.audioCacheService.setState(itemHtml, CacheState.STOPPED);
                            stateChanged = true;
                        }
                    }
                    // The current item gets the player's live state. For example, if the player is
                    // playing item 0 from local data, item 0 becomes PLAYING. If it is neither
                    // playing nor paused, the entry is left as it was.
                    if (isInPlaylist && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(itemHtml, CacheState.STREAMING);
                                stateChanged = true;
                            } else {
                                activity.audioCacheService.setState(itemHtml, CacheState.PLAYING);
                                stateChanged = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(itemHtml, CacheState.PAUSED);
                            stateChanged = true;
                        }
                    }
                }
            } else {
                // Without the player service, only stale cached flags are cleared.
                for (int i = 0, playlistSize = activity.playlist.size(); i < playlistSize; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemHtml = item.getUri();
                    if (activity.audioCacheService.hasItem(itemHtml) && activity.audioCacheService.getItem(itemHtml).isCached() && !(networkAvailable && activity.isCached(itemHtml))) {
                        activity.audioCacheService.setCached(itemHtml, false);
                        stateChanged = true;
                    }
                }
            }
        }
        // The result is boxed because the raw AsyncTask type passes it on as Object.
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // The list is refreshed only if a record changed and the task was not cancelled.
        if (!isCancelled() && stateChanged.booleanValue()) {
            // The cast requires the activity's list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

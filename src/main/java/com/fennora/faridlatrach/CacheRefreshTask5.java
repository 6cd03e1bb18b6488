/*
 * Background task that reconciles each playlist item's cache entry with the network, the cached
 * files and the player service, then redraws the list if anything changed. doInBackground walks
 * the playlist through the activity's audioCacheService and returns true only when it cleared a
 * cached flag or set a state. onPostExecute runs on the UI thread and uses that result to decide
 * whether to call notifyDataSetChanged.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the cache and the player's state.
 */
final class CacheRefreshTask5 extends AsyncTask {

    /**
     * Returns false when the playlist or the cache service is missing. With a player service it
     * also syncs playback states; otherwise it only clears stale cached flags. Either loop stops
     * as soon as the task is cancelled.
     */
    @Override
    protected final Object doInBackground(final Object avoid[])
    {
        boolean modified;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Read once per run, so every item is judged against one snapshot of the network.
            boolean online = NetworkUtils.isOnline();
            boolean wifi = NetworkUtils.isWifi();
            if (audio.audioService != null) {
                boolean found = false;
                final AudioItem serviceItem;
                // found is true when the service holds this same playlist; otherwise
                // AudioItem.empty() is compared instead of the service's current item.
                if (found = audio.playlist.matches(audio.audioService.getPlaylist())) {
                    serviceItem = audio.audioService.getCurrentItem();
                } else {
                    serviceItem = AudioItem.empty();
                }
                int size = audio.playlist.size();
                modified = false;
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getUri();
                        final boolean same = item.isSameAs(serviceItem);
                        if (audio.audioCacheService.hasItem(itemId)) {
                            final CacheItem cache = audio.audioCacheService.getItem(itemId);
                            // The cached flag is cleared when offline or when the cached file is
                            // missing.
                            if (cache.isCached() && (!online || !audio.isCached(itemId))) {
                                audio.audioCacheService.setCached(itemId, false);
                                modified = true;
                            }
                            final CacheState state = cache.getState();
                            // Queued entries download only on Wi-Fi, and only for cacheable items
                            // that are not live streams; starting a download does not set
                            // modified.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!found || !same)) {
                                // Entries still marked playing or streaming are stopped when the
                                // service is on another playlist or another item.
                                audio.audioCacheService.setState(itemId, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // The current item's state is set from the service (streaming, playing or
                        // paused) outside the hasItem check; an idle service leaves the state
                        // unchanged.
                        if (found && same) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    audio.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(itemId, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }

            } else {
                // Without a player service, only stale cached flags are cleared and states are
                // left alone.
                int size = audio.playlist.size();
                modified = false;
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    final AudioItem item1 = audio.playlist.getItem(i);
                    if (item1 != null) {
                        final String itemId1 = item1.getUri();
                        if (audio.audioCacheService.hasItem(itemId1) && audio.audioCacheService.getItem(itemId1).isCached() && (!online || !audio.isCached(itemId1))) {
                            audio.audioCacheService.setCached(itemId1, false);
                            modified = true;
                        }
                    }
                }

            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
            modified = false;
        }
        return new Boolean(modified);
    }

    @Override
    final protected void onCancelled() {}

    @Override
    protected final void onPostExecute(final Object obj) {
        Boolean result = (Boolean)obj;
        // The adapter is refreshed only when the run was not cancelled and changed something.
        if (!isCancelled() && result) {
            final BaseAdapter baseAdapter = (BaseAdapter)audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    Audio123841 audio;
}

/*
 * Reconciles each playlist item's cache entry off the UI thread, against connectivity and, when an
 * AudioService is attached, against what that service is playing. onPostExecute refreshes the list
 * adapter only when nothing cancelled the task and some entry changed. The audio field must be set
 * before execute, because doInBackground dereferences it at once.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;

/**
 * Background AsyncTask that brings the cache entries of the playlist items
 * in line with the network state and the current playback state.
 * Returns whether any entry changed, so the list can be refreshed.
 */
final class CacheSyncTask4 extends AsyncTask {
    /**
     * Read by doInBackground on the background thread and by onPostExecute on the UI thread.
     */
    Audio123832 audio;

    @Override
    protected final Object doInBackground(Object... args) {
        int totalItems;
        boolean anyChanges = false;
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and onPostExecute does nothing.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }
        // Both checks run once before the loop, so every item is judged against the same snapshot.
        boolean wifiAvailable = NetworkUtils.isOnline();
        boolean dataAvailable = NetworkUtils.isWifi();
        if (audio.audioService != null) {
            Playlist activePlaylist = audio.audioService.getPlaylist();
            // Only when the two playlists match is the service's current item used for the
            // isCurrentSong test; otherwise each item is compared with AudioItem.empty().
            boolean isSamePlaylist = audio.playlist.isSameAs(activePlaylist);
            AudioItem playingItem = isSamePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            totalItems = audio.playlist.size();
            for (int itemIdx = 0; itemIdx < totalItems; itemIdx++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem playlistItem = audio.playlist.getItem(itemIdx);
                if (playlistItem == null) continue;

                String itemId = playlistItem.getUri();
                boolean isCurrentSong = playlistItem.isSameAs(playingItem);
                if (audio.cacheService.hasItem(itemId)) {
                    CacheItem itemInfo = audio.cacheService.getItem(itemId);
                    boolean isDownloaded = itemInfo.isCached();
                    // A cached entry stays cached only while online with its cached file present;
                    // otherwise its cached flag is cleared.
                    boolean isDownloadable = wifiAvailable && audio.isCached(itemId);
                    if (isDownloaded && !isDownloadable) {
                        audio.cacheService.setCached(itemId, false);
                        anyChanges = true;
                    }
                    CacheState cacheState = itemInfo.getState();
                    // Queued remote items that are not live streams are downloaded when on Wi-Fi. Queuing does not set anyChanges.
                    if (dataAvailable && cacheState == CacheState.QUEUED) {
                        if (playlistItem.isCacheable()) {
                            if (!playlistItem.getType().isLiveStream()) {
                                audio.cacheService.download(playlistItem.getUri(), false, false);
                            }
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // Leftover PLAYING or STREAMING marks on any item other than the current
                        // song of the shared playlist drop to STOPPED.
                        if (!isSamePlaylist || !isCurrentSong) {
                            audio.cacheService.setState(itemId, CacheState.STOPPED);
                            anyChanges = true;
                        }
                    }
                }
                // The current song's state follows the service: STREAMING or PLAYING while
                // playing, PAUSED while paused, otherwise unchanged. This runs even when the cache
                // has no entry for the item. Each write sets anyChanges even if the state was
                // already the same, so the adapter refreshes on every run while a track plays or
                // is paused.
                if (isSamePlaylist && isCurrentSong) {
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setState(itemId, CacheState.STREAMING);
                            anyChanges = true;
                        } else {
                            audio.cacheService.setState(itemId, CacheState.PLAYING);
                            anyChanges = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.cacheService.setState(itemId, CacheState.PAUSED);
                        anyChanges = true;
                    }
                }
            }
        } else {
            // With no AudioService, only the cached-flag check runs, and playback states and
            // queued downloads are left as they are.
            totalItems = audio.playlist.size();
            for (int itemIdx = 0; itemIdx < totalItems; itemIdx++) {
                if (isCancelled()) break;
                AudioItem playlistItem = audio.playlist.getItem(itemIdx);
                if (playlistItem == null) continue;

                String itemId = playlistItem.getUri();
                if (audio.cacheService.hasItem(itemId)) {
                    CacheItem itemInfo = audio.cacheService.getItem(itemId);
                    boolean isDownloaded = itemInfo.isCached();
                    boolean isDownloadable = wifiAvailable && audio.isCached(itemId);
                    if (isDownloaded && !isDownloadable) {
                        audio.cacheService.setCached(itemId, false);
                        anyChanges = true;
                    }
                }
            }
        }
        return new Boolean(anyChanges);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        // Cancellation is checked again because the task can be cancelled after doInBackground
        // returns; doInBackground never returns null, so the unboxing is sound.
        if (isCancelled() || !hasChanges) return;

        android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
        // No action needed on cancellation
    }
}

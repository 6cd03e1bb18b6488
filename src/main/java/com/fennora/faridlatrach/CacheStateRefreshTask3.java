package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask reconciling each playlist entry's cache state with network and playback state. The
 * player field must be set before execute, because the constructor leaves it null.
 */
final class CacheStateRefreshTask3 extends AsyncTask {

    /**
     * Activity whose playlist is checked
     */
    Audio123732 player;

    /**
     * Background task that syncs the cache states of the playlist items with the network
     * state and the audio service, and refreshes the list when anything changed.
     */
    CacheStateRefreshTask3() {}

    /**
     * Checks the items of the current playlist against the cache service and updates their state accordingly.
     * 
     * @param parents unused task arguments
     * @return whether any cache state was changed
     */
    @Override
    protected final Object doInBackground(Object[] parents) {
        // modified is the only result: every state write sets it, and onPostExecute refreshes the
        // list only when it is true.
        boolean samePlaylist, modified = false, allowDownload;
        boolean wifiActive, mobileActive = false, cancelled;
        int count;

        AudioItem liveItem, queuedItem;
        String id;
        CacheItem cacheItem;
        CacheState state;

        // Only possible with a playlist and a bound cache service.
        if ((player.playlist != null) && (player.cacheService != null)) {
            // Get the current network (online) and Wi-Fi status.
            wifiActive = NetworkUtils.isOnline();
            mobileActive = NetworkUtils.isWifi();

            if (player.audioService != null) {
                // When the service plays another playlist, liveItem is an empty item, so no entry
                // here matches it.
                samePlaylist = player.playlist.matches(player.audioService.getPlaylist());
                liveItem = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                count = player.playlist.size();

                // The loop stops once the task is cancelled; state already written to the cache
                // service stays.
                for (int i = 0; (i < count) && (!isCancelled()); ++i) {
                    queuedItem = player.playlist.getItem(i);

                    if (queuedItem != null) {
                        id = queuedItem.getUri();
                        // cancelled is true only for the entry matching liveItem.
                        cancelled = queuedItem.isSameAs(liveItem);

                        // See if this item is known to the cache service.
                        if (player.cacheService.hasItem(id)) {
                            cacheItem = player.cacheService.getItem(id);

                            // Clear the cached flag unless the network is up and the cached file exists.
                            if (cacheItem.isCached()) {
                                allowDownload = wifiActive && player.isCached(id);

                                if (!allowDownload) {
                                    // Mark this as not being cached or downloaded.
                                    modified = true;
                                    player.cacheService.setCached(id, false);
                                }
                            }

                            // If Wi-Fi is connected and the item is queued for download, proceed with the download.
                            state = cacheItem.getState();

                            // Downloads start only while Wi-Fi is connected; non-cacheable or
                            // live-stream items stay QUEUED.
                            if (mobileActive && (state == CacheState.QUEUED)) {
                                // If cacheable and not a live stream, download it.
                                if (queuedItem.isCacheable() && (!queuedItem.getType().isLiveStream())) {
                                    player.cacheService.download(queuedItem.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))  {
                                // PLAYING or STREAMING is kept only for the matching entry in the
                                // same playlist; every other entry becomes STOPPED.
                                if ((!samePlaylist) || (!cancelled)) {
                                    // Mark the item as stopped.
                                    modified = true;
                                    player.cacheService.setState(id, CacheState.STOPPED);
                                }
                            }
                        }

                        // This check sits outside the hasItem check, so the matching item gets a
                        // state even without a cache entry. A service neither playing nor paused
                        // changes nothing.
                        if (samePlaylist && cancelled) {
                            // Mirror the service's playback state on the current item.
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    modified = true;
                                    player.cacheService.setState(id, CacheState.STREAMING);
                                }
                                else {
                                    modified = true;
                                    player.cacheService.setState(id, CacheState.PLAYING);
                                }
                            }
                            else if (player.audioService.isPaused()) {
                                modified = true;
                                player.cacheService.setState(id, CacheState.PAUSED);
                            }
                        }
                    }
                }
            }
            else {
                // PLAYING and STREAMING states are not touched on this path.
                count = player.playlist.size();

                // No audio service: only the cached flags are checked.
                for (int i = 0; (i < count) && (!isCancelled()); ++i) {
                    queuedItem = player.playlist.getItem(i);

                    if (queuedItem != null) {
                        id = queuedItem.getUri();

                        if (player.cacheService.hasItem(id)) {
                            cacheItem = player.cacheService.getItem(id);

                            if (cacheItem.isCached()) {
                                allowDownload = wifiActive && player.isCached(id);

                                if (!allowDownload) {
                                    // Mark this as not being cached or downloaded.
                                    modified = true;
                                    player.cacheService.setCached(id, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        else if ((player.playlist == null) && (player.cacheService == null)) {
            modified = false;
        }

        // The flag is boxed because the raw AsyncTask passes Object from doInBackground to
        // onPostExecute.
        return new Boolean(modified);
    }

    /**
     * Nothing is undone on cancel: writes already made stay, and the list is not refreshed.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object obj) {
        // onPostExecute runs on the UI thread, so the adapter is only touched here.
        Boolean result = (Boolean)obj;

        // Could the task be cancelled and should it be ignored?
        if (!isCancelled()) {
            // Does the UI need to be updated?
            if (result && (result.booleanValue())) {

                // The rows are redrawn from the updated cache states.
                BaseAdapter adapter = (BaseAdapter)player.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}

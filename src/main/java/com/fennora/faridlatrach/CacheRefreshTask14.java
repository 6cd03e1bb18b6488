/*
 * Walks every item of an Audio123729's playlist on a background thread and checks each cache
 * entry's cached flag and state against the network and the bound player. It then refreshes the
 * list adapter on the UI thread when needed. doInBackground passes a Boolean to onPostExecute,
 * which is true when at least one setCached or setState call was made. A download request alone
 * does not count as a change. The audio field must be set before execute, because the constructor
 * leaves it null. A cancel stops the loop at the next item and skips the refresh.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and the network.
final class CacheRefreshTask14 extends AsyncTask {

    /**
     * Activity whose playlist, cacheService, audioService and list adapter the task reads and
     * writes. It is null until assigned after construction.
     */
    Audio123729 audio;

    CacheRefreshTask14() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without both a playlist and a cache service there is nothing to check, so the task
        // reports no change and the list is not redrawn.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            return new Boolean(false);
        }
        // Network state is read once per run, so every item is judged against the same snapshot.
        boolean online = NetworkUtils.isOnline();
        boolean onWifi = NetworkUtils.isWifi();
        if (this.audio.audioService != null) {
            // The player's current item only counts when the service holds this same playlist.
            // Otherwise each item is compared with AudioItem.empty().
            boolean sameAsService = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
            AudioItem currentItem = sameAsService ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.audio.playlist.size();
            boolean isSamePlayingTrack;
            // isCancelled is checked before each item, so a cancel takes effect between items
            // rather than mid-item.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem playlistItem = this.audio.playlist.getItem(i);
                if (playlistItem != null) {
                    String key = playlistItem.getUri();
                    isSamePlayingTrack = playlistItem.isSameAs(currentItem);
                    if (this.audio.cacheService.hasItem(key)) {
                        CacheItem item = this.audio.cacheService.getItem(key);
                        // The cached flag is kept only when online and the cached file exists. In
                        // every other case it is cleared.
                        if (item.isCached() && !(online && this.audio.isFileCached(key))) {
                            this.audio.cacheService.setCached(key, false);
                            changed = true;
                        }
                        CacheState state = item.getState();
                        // On Wi-Fi, a queued remote item that is no live stream is sent to
                        // download.
                        if (onWifi && state == CacheState.QUEUED) {
                            if (playlistItem.isRemote() && !playlistItem.getType().isLiveStream()) {
                                this.audio.cacheService.download(playlistItem.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(sameAsService && isSamePlayingTrack)) {
                            this.audio.cacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs whether or not hasItem was true, and after any STOPPED reset
                    // above. For example, a playing service that is also streaming gives
                    // STREAMING, and a playing service that is not streaming gives PLAYING. A
                    // player that is neither playing nor paused leaves the state as it was.
                    if (sameAsService && isSamePlayingTrack) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.audio.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no bound player, only the cached flag is checked, by the same online-and-file
            // rule. Playback states are not touched.
            int count = this.audio.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem playlistItem = this.audio.playlist.getItem(i);
                if (playlistItem != null) {
                    String key = playlistItem.getUri();
                    if (this.audio.cacheService.hasItem(key) && this.audio.cacheService.getItem(key).isCached() && !(online && this.audio.isFileCached(key))) {
                        this.audio.cacheService.setCached(key, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task, or a run that wrote nothing, skips notifyDataSetChanged, so the list
        // is redrawn only after a flag or a state changed.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

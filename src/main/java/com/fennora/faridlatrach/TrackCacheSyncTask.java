package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache entries in line with network settings and
 * playback state. It returns whether any entry changed.
 */
final class TrackCacheSyncTask extends AsyncTask {
    /**
     * This must be set before execute; doInBackground reads it without a null check.
     */
    Audio122635 player;

    TrackCacheSyncTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean namedChanged = false;
        // Without both a playlist and a cacheService nothing is checked and false is returned.
        if (this.player.playlist == null || this.player.cacheService == null) {
            if (this.player.playlist != null) {
                AudioCacheService cacheService = this.player.cacheService;
            }
        } else {
            boolean highAllowed = NetworkUtils.isHighAllowed();
            boolean autoPlaceHigh = NetworkUtils.isAutoPlaceHigh();
            if (this.player.audioService != null) {
                boolean currentInPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // When the service is playing another playlist, items are compared against
                // AudioItem.empty(), so no item counts as current.
                AudioItem audioItem = currentInPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.player.playlist.getItemCount();
                // Checked per item, so a cancel stops the loop early; changes made before it stay.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String strID = item.getId();
                        boolean isCurrentItem = item.isSameItem(audioItem);
                        if (this.player.cacheService.hasItem(strID)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(strID);
                            if (cacheItem.isFresh()) {
                                // A fresh entry loses its fresh flag when high is not allowed, or
                                // when isNewHtml is false for its id.
                                boolean isOld = !highAllowed ? true : false;
                                if (!isOld && !Audio122635.isNewHtml(this.player, strID)) {
                                    isOld = true;
                                }
                                if (isOld) {
                                    this.player.cacheService.setFresh(strID, false);
                                    namedChanged = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Under autoPlaceHigh, a QUEUED entry whose item is cacheable and
                            // incomplete is unqueued. For QUEUED entries the PLAYING/STREAMING
                            // reset below is then skipped.
                            if (autoPlaceHigh && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCacheInfo().isComplete()) {
                                    this.player.cacheService.setQueued(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!currentInPlaylist || !isCurrentItem)) {
                                this.player.cacheService.setState(strID, CacheState.STOPPED);
                                namedChanged = true;
                            }
                        }
                        // The current item's state is written from the service on every pass, even
                        // if unchanged. A stopped service leaves that state as it is.
                        if (currentInPlaylist && isCurrentItem) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setState(strID, CacheState.STREAMING);
                                    namedChanged = true;
                                } else {
                                    this.player.cacheService.setState(strID, CacheState.PLAYING);
                                    namedChanged = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setState(strID, CacheState.PAUSED);
                                namedChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only the fresh flags are updated; playback states stay as
                // they are.
                int n = this.player.playlist.getItemCount();
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String strID = item.getId();
                        if (this.player.cacheService.hasItem(strID)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(strID);
                            if (cacheItem.isFresh()) {
                                boolean isOld = !highAllowed ? true : false;
                                if (!isOld && !Audio122635.isNewHtml(this.player, strID)) {
                                    isOld = true;
                                }
                                if (isOld) {
                                    this.player.cacheService.setFresh(strID, false);
                                    namedChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(namedChanged);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean empty = (Boolean) o;
        // The adapter is redrawn only when the pass changed something and was not cancelled; this
        // runs on the UI thread.
        if (!isCancelled() && empty) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

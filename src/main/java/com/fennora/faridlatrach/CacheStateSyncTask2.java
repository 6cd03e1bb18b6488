/*
 * Brings the cache service's per-track records into line with the playlist and the playback
 * service, off the UI thread. doInBackground walks every playlist item, clears cached flags that
 * no longer hold and starts queued downloads when on Wi-Fi. When a playback service is present, it
 * also sets playing, streaming, paused or stopped states, and it returns whether any record was
 * written. onPostExecute refreshes the list adapter only when something changed and the task was
 * not cancelled. All state is read and written through the audio field, so it must be set before
 * execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask2 extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... arrayOfObj) {
        // Without a playlist or a connected cache service there is nothing to sync, so the task
        // reports no change.
        if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {

            // Both network checks are read once before the loop: being online decides whether
            // cached flags may stay, and Wi-Fi decides whether queued downloads start.
            boolean mayBugImproveCaching = NetworkUtils.isOnline();
            boolean missedCachingIfConnected = NetworkUtils.isWifi();

            boolean changed = false;
            if (this.audio.audioService != null) {
                AudioItem idItem = null;
                // When the service plays another playlist, idItem is an empty item, so no track
                // here counts as current and any PLAYING or STREAMING record below becomes
                // STOPPED.
                boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                if (isCurrentPlaylist) {
                    idItem = this.audio.audioService.getCurrentItem();
                }
                else {
                    idItem = AudioItem.empty();
                }

                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Checked for each item so a cancel ends the pass early while still reporting
                    // the changes made so far.
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }

                    AudioItem current = this.audio.playlist.getItem(i);
                    if (current != null) {
                        String trackId = current.getUri();
                        boolean isCurrentTrack = current.isSameAs(idItem);
                        CacheItem cacheItem = null;

                        if (this.audio.audioCacheService.hasItem(trackId)) {
                            cacheItem = this.audio.audioCacheService.getItem(trackId);

                            // Cleared unless connected and the track's cached file exists.
                            if (cacheItem.isCached() && !(mayBugImproveCaching && this.audio.isCached(trackId))) {
                                this.audio.audioCacheService.setCached(trackId, false);
                                changed = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED track is downloaded only on Wi-Fi, and only if it is
                            // cacheable and not a live stream; otherwise it stays queued for a
                            // later pass.
                            if (missedCachingIfConnected && cacheState == CacheState.QUEUED) {
                                if (current.isCacheable() && !current.getType().isLiveStream()) {
                                    this.audio.audioCacheService.download(current.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A record left PLAYING or STREAMING for a track other than the
                                // service's current one is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentTrack) {
                                    this.audio.audioCacheService.setState(trackId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's state is then set from the service, overriding the
                        // branch above. changed is set even if the stored state was already the
                        // same, so while a track plays every pass refreshes the adapter. If the
                        // service is neither playing nor paused, nothing is written.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setState(trackId, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.audioCacheService.setState(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setState(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service only the cached flags are checked; play states are
                // left untouched.
                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        return new Boolean(changed);
                    }

                    AudioItem current = this.audio.playlist.getItem(i);
                    if (current != null) {
                        String trackId = current.getUri();
                        if (this.audio.audioCacheService.hasItem(trackId)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(trackId);
                            if (cacheItem.isCached() && !(mayBugImproveCaching && this.audio.isCached(trackId))) {
                                this.audio.audioCacheService.setCached(trackId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(changed);
        }

        return new Boolean(false);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The result is unboxed from doInBackground's Boolean. Refreshing redraws the rows so the
        // new states show.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Audio123852 audio;

}

/*
 * Background pass over Audio123711's playlist that updates the cache service's records from the
 * network checks and the playback service. The activity field must be assigned before execute,
 * because doInBackground dereferences it directly. Each item is keyed by its URI, and a cancel
 * ends the loop early. The Boolean result reports whether anything changed, and onPostExecute
 * refreshes the list adapter on the UI thread only in that case.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask22 extends AsyncTask<Object, Object, Object> {

    /**
     * The constructor leaves this null; the caller sets it.
     */
    Audio123711 activity;

    PlaylistCacheTask22() {
    }

    // Brings the cached flags and play states of the list items in line with the services.
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... objArr) {
        boolean z;
        String str;
        // If either the playlist or the cache service is missing, the pass changes nothing and
        // returns false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            z = false;
        } else {
            // isWifi comes from NetworkUtils.isOnline() and downloadAllowed comes from
            // NetworkUtils.isWifi(). Each is sampled once per pass.
            boolean isWifi = NetworkUtils.isOnline();
            boolean downloadAllowed = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                // When the service holds a different playlist, currentItem is AudioItem.empty(),
                // and the play-state block below never runs because matches is false.
                boolean matches = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = matches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                z = false;
                // Items are visited by index, and null entries are passed over.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        str = audioItem.getUri();
                        boolean isSameAs = audioItem.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(str)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(str);
                            // While online an item in use keeps its cached flag; in every other case a
                            // set cached flag is cleared.
                            if (cacheItem.isCached() && (!isWifi || !this.activity.isCached(str))) {
                                this.activity.audioCacheService.setCached(str, false);
                                z = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued remote item that is not a live stream starts a download,
                            // and the changed flag stays as it is. Otherwise a record still marked
                            // PLAYING or STREAMING becomes STOPPED unless its item is the
                            // service's current one in this same playlist.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matches || !isSameAs)) {
                                this.activity.audioCacheService.setState(str, CacheState.STOPPED);
                                z = true;
                            }
                        }
                        // The service's state is copied to the current item: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and nothing otherwise. Because
                        // hasItem is not checked here, this also applies to items without a cache
                        // record.
                        if (matches && isSameAs) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(str, CacheState.STREAMING);
                                    z = true;
                                } else {
                                    this.activity.audioCacheService.setState(str, CacheState.PLAYING);
                                    z = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(str, CacheState.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the cached-flag rule applies, and states are left
                // alone.
                int size2 = this.activity.playlist.size();
                z = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem audioItem2 = this.activity.playlist.getItem(i2);
                    if (audioItem2 != null) {
                        str = audioItem2.getUri();
                        if (this.activity.audioCacheService.hasItem(str) && this.activity.audioCacheService.getItem(str).isCached() && (!isWifi || !this.activity.isCached(str))) {
                            this.activity.audioCacheService.setCached(str, false);
                            z = true;
                        }
                    }
                }
            }
        }
        // The Boolean is unboxed again in onPostExecute.
        return new Boolean(z);
    }

    /**
     * No cleanup is needed, and a cancelled AsyncTask skips onPostExecute and calls this instead.
     */
    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    /**
     * isCancelled is checked again in case the cancel came after the background work had
     * completed.
     */
    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        if (isCancelled() || !bool.booleanValue()) {
            return;
        }
        // The refresh makes the list show the updated cache states.
        BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}

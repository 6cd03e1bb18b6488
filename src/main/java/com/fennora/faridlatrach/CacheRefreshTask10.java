/*
 * Runs in the background over Audio123705's playlist, bringing the cache service's per-item
 * records in line with network state and the playback service. doInBackground walks each item: it
 * clears cached flags that no longer hold, downloads queued items, and moves PLAYING, STREAMING
 * and PAUSED states to follow the service's current item. It returns whether any record changed,
 * and onPostExecute uses that result to call notifyDataSetChanged on the list adapter. The
 * activity field is read without a null check, so it must be set before execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask10 extends AsyncTask {
    /**
     * Assigned by the caller, not the constructor; read on the background thread and again in
     * onPostExecute.
     */
    Audio123705 activity;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // wifiOnly holds NetworkUtils.isOnline() and decides whether cached flags survive;
            // downloadMode holds NetworkUtils.isWifi() and decides whether queued items are
            // downloaded.
            boolean wifiOnly = NetworkUtils.isOnline();
            boolean downloadMode = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                // playingThis is true when the service's playlist matches the activity's. When it
                // is false, CURRENTITEM is AudioItem.empty() and the state updates below are
                // skipped, because they also require playingThis.
                boolean playingThis = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem CURRENTITEM = playingThis ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.activity.playlist.size();

                for (int i = 0; i < itemCount; i++) {
                    // Checked before each item, so a cancel stops the walk early while keeping
                    // changes already made; after a cancel AsyncTask calls onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem kayitliCurrent2 = this.activity.playlist.getItem(i);
                    if (kayitliCurrent2 != null) {
                        String id = kayitliCurrent2.getUri();
                        boolean samekayitliItem = kayitliCurrent2.isSameAs(CURRENTITEM);
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem ci = this.activity.audioCacheService.getItem(id);
                            if (ci.isCached()) {
                                boolean keepCached;
                                // An item stays cached only when online and its cached file
                                // exists. For example, offline even an item with its file is
                                // uncached.
                                if (!wifiOnly || !this.activity.isCached(id)) {
                                    keepCached = false;
                                } else {
                                    keepCached = true;
                                }
                                if (!keepCached) {
                                    this.activity.audioCacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                            CacheState cs = ci.getState();
                            // With downloadMode on, a QUEUED item is downloaded only if it is
                            // cacheable and its type is not a live stream. Otherwise a PLAYING or
                            // STREAMING record is set to STOPPED unless it is the current item of
                            // this very playlist.
                            if (downloadMode && cs == CacheState.QUEUED) {
                                if (kayitliCurrent2.isCacheable() && !kayitliCurrent2.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(kayitliCurrent2.getUri(), false, false);
                                }
                            } else if ((cs == CacheState.PLAYING || cs == CacheState.STREAMING) && (!playingThis || !samekayitliItem)) {
                                this.activity.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item gets STREAMING or PLAYING, depending on
                        // isStreaming, while it plays, or PAUSED when it is paused; any other
                        // service state leaves the record as it is. This step runs even when the
                        // cache service has no record for the id.
                        if (playingThis && samekayitliItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // With no playback service bound, only the cached-flag check runs and playback
                // states are left untouched.
                int itemCount2 = this.activity.playlist.size();

                for (int i2 = 0; i2 < itemCount2; i2++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem kayitliItem2 = this.activity.playlist.getItem(i2);
                    if (kayitliItem2 != null) {
                        String id2 = kayitliItem2.getUri();
                        if (this.activity.audioCacheService.hasItem(id2) && this.activity.audioCacheService.getItem(id2).isCached()) {
                            boolean keepCached;
                            if (!wifiOnly || !this.activity.isCached(id2)) {
                                keepCached = false;
                            } else {
                                keepCached = true;
                            }
                            if (!keepCached) {
                                this.activity.audioCacheService.setCached(id2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean dataChanged_object = (Boolean) obj;
        // After a cancel, or when no record changed, the list is not redrawn.
        if (!isCancelled() && dataChanged_object.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}

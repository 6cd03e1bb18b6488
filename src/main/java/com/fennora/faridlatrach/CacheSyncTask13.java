/*
 * Background task that reconciles the activity's playlist with the audio cache service. It clears
 * stale cached flags, starts queued downloads on Wi-Fi, and copies the playback service's state
 * onto the current track's cache entry. doInBackground returns whether any entry changed, and
 * onPostExecute redraws the list only for a true result from an uncancelled task.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

 final class CacheSyncTask13 extends AsyncTask {
    CacheSyncTask13() {
    }

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        boolean bl;
        // Without both a playlist and a cache service, nothing is checked and the result is false.
        boolean bl2 = this.activity.playlist != null && this.activity.audioCacheService != null;
        boolean bl3 = false;
        if (!bl2) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
                bl = false;
            } else {
                bl = false;
            }
        } else {
            // bl3 holds online status and bl2 is reused to hold Wi-Fi status; its earlier meaning
            // is not needed past this point.
            bl3 = NetworkUtils.isOnline();
            bl2 = NetworkUtils.isWifi();
            if (this.activity.audioService != null) {
                AudioItem audioItem;
                // When the service plays a different playlist, samePlaylist is false. That alone
                // makes every entry non-current at the checks below, whatever isSameAs returns.
                boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                if (samePlaylist) {
                    audioItem = this.activity.audioService.getCurrentItem();
                } else {
                    audioItem = AudioItem.empty();
                }
                int n = this.activity.playlist.size();
                bl = false;
                for (int i = 0; i < n; ++i) {
                    // Cancellation is checked once per entry, so a cancelled task stops between
                    // entries and returns the changes made so far.
                    if (this.isCancelled()) break;
                    AudioItem audioItem2 = this.activity.playlist.getItem(i);
                    if (audioItem2 == null) continue;
                    String string = audioItem2.getUri();
                    boolean bl4 = audioItem2.isSameAs(audioItem);
                    if (this.activity.audioCacheService.hasItem(string)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(string);
                        // A cached flag is cleared when the device is offline or the activity no
                        // longer reports that uri as cached. For example, being online with
                        // isCached true keeps the flag.
                        if (cacheItem.isCached() && (!bl3 || !this.activity.isCached(string))) {
                            this.activity.audioCacheService.setCached(string, false);
                            bl = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A queued entry downloads only on Wi-Fi, and only if it is cacheable and
                        // not a live stream. Entries marked PLAYING or STREAMING that are not the
                        // service's current track are set to STOPPED.
                        if (bl2 && cacheState == CacheState.QUEUED) {
                            if (audioItem2.isCacheable() && !audioItem2.getType().isLiveStream()) {
                                this.activity.audioCacheService.download(audioItem2.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!samePlaylist || !bl4) {
                                this.activity.audioCacheService.setState(string, CacheState.STOPPED);
                                bl = true;
                            }
                        }
                    }
                    // Only the current track of a shared playlist gets its state refreshed:
                    // STREAMING or PLAYING while playing, PAUSED while paused, and unchanged
                    // otherwise.
                    if (!samePlaylist || !bl4) continue;
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setState(string, CacheState.STREAMING);
                        } else {
                            this.activity.audioCacheService.setState(string, CacheState.PLAYING);
                        }
                        bl = true;
                        continue;
                    }
                    if (!this.activity.audioService.isPaused()) continue;
                    this.activity.audioCacheService.setState(string, CacheState.PAUSED);
                    bl = true;
                }
            } else {
                // Without a playback service, only the cached-flag cleanup runs, using the same
                // offline or not-cached rule.
                int n = this.activity.playlist.size();
                bl = false;
                for (int i = 0; i < n; ++i) {
                    if (this.isCancelled()) break;
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String string = audioItem.getUri();
                    if (!this.activity.audioCacheService.hasItem(string) || !this.activity.audioCacheService.getItem(string).isCached() || bl3 && this.activity.isCached(string)) continue;
                    this.activity.audioCacheService.setCached(string, false);
                    bl = true;
                }
            }
        }
        return new Boolean(bl);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        boolean bl = ((Boolean)object).booleanValue();
        // A cancelled task or an unchanged result leaves the list as it is. Otherwise
        // notifyDataSetChanged redraws the rows.
        if (this.isCancelled() || !bl) {
            return;
        }
        if ((object = (BaseAdapter)this.activity.getListAdapter()) != null) {
            ((BaseAdapter)object).notifyDataSetChanged();
        }
    }

     Audio122033 activity;
}

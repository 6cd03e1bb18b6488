/*
 * Runs in the background to reconcile the cache service's records for each track of an Audio123731
 * playlist with the network state and, when an audio service is bound, with what is playing. The
 * boolean it returns tells onPostExecute whether to redraw the list. The isCancelled check in each
 * loop stops the work early, and a cancelled task then skips the redraw.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22 extends AsyncTask {

    /**
     * Assigned by the caller before execute; doInBackground dereferences it immediately.
     */
    Audio123731 owner;

    CacheSyncTask22() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Missing playlist or cache service: nothing is touched and false means no redraw.
        if(owner.playlist == null || owner.cacheService == null) {
            if(owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
            return new Boolean(false);
        }
        boolean onWifi = NetworkUtils.isOnline();
        boolean autoCacheOnWifi = NetworkUtils.isWifi();
        boolean changed = false;
        if(owner.audioService != null) {
            // This playlist counts as the playing one only when matches accepts the service's
            // playlist; otherwise AudioItem.empty() is the comparison target for every item.
            boolean audioPlaying = owner.playlist.matches(owner.audioService.getPlaylist());
            AudioItem currentTrack;
            if(audioPlaying)
                currentTrack = owner.audioService.getCurrentItem();
            else
                currentTrack = AudioItem.empty();
            int trackCount = owner.playlist.size();
            for(int m = 0; m < trackCount && !isCancelled(); m++) {
                AudioItem item = owner.playlist.getItem(m);
                // A null item is skipped and the loop goes on to the next index.
                if(item == null)
                    continue;
                // The URI serves as the key for all cache-service calls on this track.
                String hash = item.getUri();
                boolean isCurrentTrack = item.isSameAs(currentTrack);
                if(owner.cacheService.hasItem(hash)) {
                    CacheItem ci = owner.cacheService.getItem(hash);
                    // A cached flag is kept only while online and when the cached file exists;
                    // otherwise it is cleared.
                    if(ci.isCached() && (!onWifi || !owner.isCached(hash))) {
                        owner.cacheService.setCached(hash, false);
                        changed = true;
                    }
                    CacheState state = ci.getState();
                    // A QUEUED entry is downloaded only on Wi-Fi, for a cacheable item that is no
                    // live stream. Because of the else, it never falls through to the STOPPED reset.
                    if(autoCacheOnWifi && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getType().isLiveStream())
                            owner.cacheService.download(item.getUri(), false, false);
                    } else
                    if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!audioPlaying || !isCurrentTrack)) {
                        // A track left marked PLAYING or STREAMING that is no longer current, or
                        // whose playlist is not playing, drops to STOPPED.
                        owner.cacheService.setState(hash, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Independent of hasItem, the current track's record is then written from the
                // service: STREAMING or PLAYING while playing, PAUSED while paused, and nothing
                // when stopped.
                if(audioPlaying && isCurrentTrack) {
                    if(owner.audioService.isPlaying()) {
                        if(owner.audioService.isStreaming()) {
                            owner.cacheService.setState(hash, CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.cacheService.setState(hash, CacheState.PLAYING);
                            changed = true;
                        }
                    } else
                    if(owner.audioService.isPaused()) {
                        owner.cacheService.setState(hash, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }

        } else {
            // With no audio service bound, only the cached flag is checked and states stay as they
            // are.
            int trackCount = owner.playlist.size();
            for(int m = 0; m < trackCount && !isCancelled(); m++) {
                AudioItem item = owner.playlist.getItem(m);
                if(item == null)
                    continue;
                String hash = item.getUri();
                if(owner.cacheService.hasItem(hash)) {
                    CacheItem ci = owner.cacheService.getItem(hash);
                    if(ci.isCached() && (!onWifi || !owner.isCached(hash))) {
                        owner.cacheService.setCached(hash, false);
                        changed = true;
                    }
                }
            }

        }
        // Reports whether any setter ran, not whether a value really differed.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // The adapter is fetched at this point and may be null, in which case nothing is redrawn.
        if(!isCancelled() && result.booleanValue()) {
            BaseAdapter ba = (BaseAdapter)owner.getListAdapter();
            if(ba != null)
                ba.notifyDataSetChanged();
        }
    }
}

/*
 * Runs on a background thread and brings each playlist item's cache entry in line with
 * connectivity and with what the playback service is doing. doInBackground returns a Boolean
 * telling whether any entry changed. onPostExecute uses it to refresh the list adapter on the UI
 * thread. The audio field is not set by any constructor, so the creator must assign it before
 * execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the params are ignored and the result is always a Boolean.
 */
final class CacheSyncTask19 extends AsyncTask {
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean shouldRefresh = false;
        
        // With no playlist or no cache service there is nothing to reconcile; false makes
        // onPostExecute skip the refresh.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(false);
        }
        
        // Connectivity is read once, so every item in this pass is judged against the same values.
        boolean allowKept = NetworkUtils.isOnline();
        boolean allowAuto = NetworkUtils.isWifi();
        
        // With a playback service, the pass also handles queued downloads and playback states;
        // without one (else branch) it only clears stale cached flags.
        if (audio.audioService != null) {
            // The service's current item counts only when it is playing this same playlist;
            // otherwise AudioItem.empty() is what items are compared against.
            boolean inAudioService = audio.playlist.matches(audio.audioService.getPlaylist());
            AudioItem currentItem;
            if (inAudioService) {
                currentItem = audio.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            
            int size = audio.playlist.size();
            // isCancelled is checked before each item, so cancel(true) stops the scan between
            // items.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                
                String key = item.getUri();
                boolean isCurrentItem = item.isSameAs(currentItem);
                
                if (audio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = audio.audioCacheService.getItem(key);
                    
                    if (cacheItem.isCached()) {
                        // A cached flag is kept only when online and Audio123723.isCached confirms
                        // the key. Offline, allowKept is false and every cached flag is cleared.
                        boolean shouldRemove = !(allowKept && Audio123723.isCached(audio, key));
                        if (shouldRemove) {
                            audio.audioCacheService.setCached(key, false);
                            shouldRefresh = true;
                        }
                    }
                    
                    CacheState state = cacheItem.getState();
                    // Queued entries start downloading only on Wi-Fi, and only for cacheable items
                    // that are not live streams.
                    if (allowAuto && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                            audio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING entry that is no longer the service's current
                        // item is reset to STOPPED.
                        if (!inAudioService || !isCurrentItem) {
                            audio.audioCacheService.setState(key, CacheState.STOPPED);
                            shouldRefresh = true;
                        }
                    }
                }
                
                // Runs even for keys with no cache entry: the current item gets STREAMING, PLAYING
                // or PAUSED from the service. A stopped service changes nothing.
                if (inAudioService && isCurrentItem) {
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.audioCacheService.setState(key, CacheState.STREAMING);
                        } else {
                            audio.audioCacheService.setState(key, CacheState.PLAYING);
                        }
                        shouldRefresh = true;
                    } else if (audio.audioService.isPaused()) {
                        audio.audioCacheService.setState(key, CacheState.PAUSED);
                        shouldRefresh = true;
                    }
                }
            }
        } else {
            int size = audio.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                
                String key = item.getUri();
                if (!audio.audioCacheService.hasItem(key)) {
                    continue;
                }
                
                CacheItem cacheItem = audio.audioCacheService.getItem(key);
                if (cacheItem.isCached()) {
                    boolean shouldRemove = !(allowKept && Audio123723.isCached(audio, key));
                    if (shouldRemove) {
                        audio.audioCacheService.setCached(key, false);
                        shouldRefresh = true;
                    }
                }
            }
        }
        
        // True once any setCached or setState call was made in this pass.
        return new Boolean(shouldRefresh);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean shouldRefresh = (Boolean) result;
        // A cancelled task skips the refresh, and so does a pass that changed nothing.
        if (!isCancelled() && shouldRefresh.booleanValue()) {
            // The adapter is cast to BaseAdapter; a null adapter skips the redraw.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Package-private and non-final: the creator sets it before execute, and doInBackground reads
     * it off the UI thread.
     */
    Audio123723 audio;
}

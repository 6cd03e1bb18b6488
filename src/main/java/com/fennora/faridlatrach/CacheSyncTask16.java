/*
 * Background task that brings each cache entry of Audio123698's playlist in line with network and
 * player state, then redraws the list if anything changed. Each entry's cached flag is cleared
 * when the online check fails or its file is absent. With the player service bound, queued entries
 * may start downloading, stale PLAYING or STREAMING marks become STOPPED, and the current entry
 * gets the player's state. The result travels as a Boolean from doInBackground to onPostExecute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16 extends AsyncTask {

    /**
     * Left unset by the constructor; the caller must assign it before execute, as doInBackground
     * reads it at once.
     */
    Audio123698 activity;

    CacheSyncTask16() {
    }

    protected Object doInBackground(Object params[]) {
        boolean changed = false;
        // Without a playlist or cache service there is nothing to reconcile, and false means no
        // redraw.
        if (activity.playlist == null || activity.audioCacheService == null){
        	boolean result = false;
        	if(activity.playlist != null){
        		AudioCacheService service = activity.audioCacheService;
        	}
            return new Boolean(result);
        }
        // Network state is read once, so changes during the scan are not seen.
        boolean wifi = NetworkUtils.isOnline();
        boolean mobile = NetworkUtils.isWifi();
        // With no player service bound, the else branch below only corrects cached flags.
        if (activity.audioService != null){
        	 // samePlaylist gates every player-state update below; when false, the current-entry
        	 // branch is skipped whatever isCurrent says.
        	 boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
             AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
             int count = activity.playlist.size();
             // isCancelled is checked on each pass, so a cancel stops the scan between entries.
             for (int index = 0; index < count && !isCancelled(); index++) {
                 AudioItem entry = activity.playlist.getItem(index);
                 if (entry == null) {
                     continue;
                 }
                 String key = entry.getUri();
                 boolean isCurrent = entry.isSameAs(currentItem);
                 if (activity.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = activity.audioCacheService.getItem(key);
                     // An entry keeps its cached flag only online while its file is cached.
                     if (cacheItem.isCached() && !(wifi && activity.isCached(key))) {
                         activity.audioCacheService.setCached(key, false);
                         changed = true;
                     }
                     com.fennora.faridlatrach.CacheState state = cacheItem.getState();
                     // On Wi-Fi, queued cacheable entries that are no live stream start
                     // downloading.
                     if (mobile && state == CacheState.QUEUED){
                    	 if (entry.isCacheable() && !entry.getType().isLiveStream()){
                    		 // Starting a download does not set changed, so it alone causes no
                    		 // redraw.
                    		 activity.audioCacheService.download(entry.getUri(), false, false);
                    	 }
                     }else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)){
                    	 activity.audioCacheService.setState(key, CacheState.STOPPED);
                         changed = true;
                     }
                 }
                 // This runs whether or not the entry is in the cache, and changed is set even
                 // when the state already matched, so a playing track forces a redraw on every
                 // run.
                 if (samePlaylist && isCurrent){
                	 if (activity.audioService.isPlaying()){
                         if (activity.audioService.isStreaming()){
                        	 activity.audioCacheService.setState(key, CacheState.STREAMING);
                             changed = true;
                         }else{
                        	 activity.audioCacheService.setState(key, CacheState.PLAYING);
                             changed = true;
                         }
                     }else if (activity.audioService.isPaused()){
                    	 activity.audioCacheService.setState(key, CacheState.PAUSED);
                         changed = true;
                     }
                 }
             }
        }else{
            int count = activity.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem entry = activity.playlist.getItem(index);
                if (entry == null) {
                    continue;
                }
                String key = entry.getUri();
                // Same cached-flag rule as above, applied while no player service is bound.
                if (activity.audioCacheService.hasItem(key) && activity.audioCacheService.getItem(key).isCached() && !(wifi && activity.isCached(key))) {
                    AudioCacheService service = activity.audioCacheService;
                    service.setCached(key, false);
                    changed = true;
                }
            }
        }
        return new Boolean(changed);
    }

    protected void onCancelled() {
    }

    /**
     * Runs on the UI thread; the list redraws only when the task was not cancelled and some entry
     * changed.
     */
    protected void onPostExecute(Object result) {
        Boolean changedResult = (Boolean)result;
        if (!isCancelled() && changedResult.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Syncs the cache service's records with Audio122637's playlist on a worker thread and reports
 * whether any record changed. Each playlist item's cached mark is dropped when offline or when
 * isCached fails. Queued items may start downloading on Wi-Fi, and PLAYING, STREAMING and PAUSED
 * states are aligned with the playback service's current item. onPostExecute refreshes the list
 * adapter on the UI thread only when the returned Boolean is true and the task was not cancelled.
 * audioActivity must be set before execute.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask2
    extends AsyncTask {
    /**
     * The no-argument constructor leaves this null; doInBackground reads it unchecked, so it must
     * be assigned before the task starts.
     */
    Audio122637 audioActivity;
    
    PlaylistCacheSyncTask2() {
    }
    
    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag = false;
        Boolean boolean1;
        // A missing playlist or cache service ends the run with false, so no adapter refresh
        // happens.
        if (audioActivity.playlist != null && audioActivity.cacheService != null) {
            // Connectivity is sampled once at the start, so the whole loop uses the same online
            // and Wi-Fi answers.
            boolean flag1 = NetworkUtils.isOnline();
            boolean flag2 = NetworkUtils.isWifi();
            if (audioActivity.audioService != null) {
                boolean flag3;
                int i;
                AudioItem audioitem;
                String s;
                boolean flag4;
                AudioItem audioitem1;
                // When the service holds another playlist, AudioItem.empty() stands as the
                // comparison target, so no item is treated as the service's current one by way of
                // a real item.
                flag3 = audioActivity.playlist.isSameAs(audioActivity.audioService.getPlaylist());
                if (flag3)
                    audioitem = audioActivity.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int count = audioActivity.playlist.size();
                flag = false;
                i = 0;
                // The cancel check runs before every item, so a cancel stops midway and the edits
                // already made remain; null items are skipped but i still advances.
                while (i < count && !isCancelled()) {
	                audioitem1 = audioActivity.playlist.getItem(i);
	                if (audioitem1 != null) {
	                    s = audioitem1.getUri();
	                    flag4 = audioitem1.isSameAs(audioitem);
	                    if (audioActivity.cacheService.hasItem(s)) {
	                        CacheItem cacheitem = audioActivity.cacheService.getItem(s);
	                        // When offline, every cached mark is dropped. When online, only marks
	                        // whose file isCached does not find are dropped.
	                        if (cacheitem.isCached() && (!flag1 || !audioActivity.isCached(s))) {
	                            audioActivity.cacheService.setCached(s, false);
	                            flag = true;
	                        }
	                        CacheState cachestate = cacheitem.getState();
	                        // If caching is allowed, a queued downloadable item with an incomplete
	                        // download is passed to download(id, false, false). This leaves flag
	                        // unchanged, so it triggers no refresh by itself.
	                        if (flag2 && cachestate == CacheState.QUEUED) {
	                        	if (audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
	                        		audioActivity.cacheService.download(audioitem1.getUri(), false, false);
	                        } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
	                        	audioActivity.cacheService.setState(s, CacheState.STOPPED);
	                        	flag = true;
	                        }
	                    }
	                    // The service's current item gets its live state written even without an
	                    // existing cache record; for example, playing and streaming gives
	                    // STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and any
	                    // other state writes nothing.
	                    if (flag3 && flag4)
	                        if (audioActivity.audioService.isPlaying()) {
	                            if (audioActivity.audioService.isStreaming()) {
	                                audioActivity.cacheService.setState(s, CacheState.STREAMING);
	                                flag = true;
	                            } else {
	                                audioActivity.cacheService.setState(s, CacheState.PLAYING);
	                                flag = true;
	                            }
	                        } else if (audioActivity.audioService.isPaused()) {
	                            audioActivity.cacheService.setState(s, CacheState.PAUSED);
	                            flag = true;
	                        }
	                }
                	i++;
                }
            } else {
                // without the playback service only stale cached flags are cleared
                int j = audioActivity.playlist.size();
                for (int i = 0; i < j; i++) {
	                if (isCancelled())
                		break;
	                AudioItem audioitem2 = audioActivity.playlist.getItem(i);
	                if (audioitem2 == null)
	                    continue;
	                String s1 = audioitem2.getUri();
	                if (audioActivity.cacheService.hasItem(s1)) {
	                    CacheItem cacheitem1 = audioActivity.cacheService.getItem(s1);
	                    if (cacheitem1.isCached() && (!flag1 || !audioActivity.isCached(s1))) {
	                    	audioActivity.cacheService.setCached(s1, false);
	                    	flag = true;
	                    }
	                }
                }
            }
        } else {
            if (audioActivity.playlist != null) {
            	AudioCacheService audiocacheservice = audioActivity.cacheService;
            }
            flag = false;
        }
        // Boxing lets onPostExecute cast the Object result back to Boolean.
        boolean1 = new Boolean(flag);
        return boolean1;
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // Cancellation suppresses the refresh even though cache records may already have been
        // changed.
        if (!isCancelled() && boolean1.booleanValue()) {
        	// The cast to BaseAdapter gives access to notifyDataSetChanged, and a null adapter
        	// means no refresh.
        	BaseAdapter baseadapter = (BaseAdapter)audioActivity.getListAdapter();
        	if (baseadapter != null)
        		baseadapter.notifyDataSetChanged();
        }
    }
}

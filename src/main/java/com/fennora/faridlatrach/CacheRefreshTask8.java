/*
 * Reconciles the cache service's per-URI records with Audio122636's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if any record changed. doInBackground
 * walks the playlist items and clears cached marks that no longer hold. It starts downloads for
 * queued items on Wi-Fi and moves PLAYING, STREAMING or PAUSED states to match the playback
 * service. It returns a Boolean saying whether it wrote a change. onPostExecute reads that Boolean
 * and calls notifyDataSetChanged only when it is true and the task was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8
    extends AsyncTask {
    /**
     * The constructor leaves this null, so the caller must assign it before execute;
     * doInBackground dereferences it without a check.
     */
    Audio122636 audioActivity;
    
    CacheRefreshTask8() {
    }
    
    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag = false;
        Boolean boolean1;
        // With no playlist or no cache service, nothing is touched and false is returned, so the
        // adapter is not refreshed.
        if (audioActivity.playlist != null && audioActivity.cacheService != null) {
            // Online and Wi-Fi state are read once per run, so a network change during the loop is
            // only seen on the next run.
            boolean flag1 = NetworkUtils.isOnline();
            boolean flag2 = NetworkUtils.isWifi();
            if (audioActivity.audioService != null) {
                boolean flag3;
                int i;
                AudioItem audioitem;
                String s;
                boolean flag4;
                AudioItem audioitem1;
                // flag3 says whether the service holds this same playlist; when it does not, items
                // are compared against AudioItem.empty() instead of the service's current item.
                flag3 = audioActivity.playlist.isSameAs(audioActivity.audioService.getPlaylist());
                if (flag3)
                    audioitem = audioActivity.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int count = audioActivity.playlist.size();
                flag = false;
                i = 0;
                // isCancelled is checked before each item, so a cancel stops partway and keeps the
                // records already changed; null items are skipped but still advance i.
                while (i < count && !isCancelled()) {
	                audioitem1 = audioActivity.playlist.getItem(i);
	                if (audioitem1 != null) {
	                    s = audioitem1.getUri();
	                    flag4 = audioitem1.isSameAs(audioitem);
	                    if (audioActivity.cacheService.hasItem(s)) {
	                        CacheItem cacheitem = audioActivity.cacheService.getItem(s);
	                        // Offline, every cached mark is cleared. Online, only marks for which
	                        // isCached returns false are cleared.
	                        if (cacheitem.isCached() && (!flag1 || !audioActivity.isCached(s))) {
	                            audioActivity.cacheService.setCached(s, false);
	                            flag = true;
	                        }
	                        CacheState cachestate = cacheitem.getState();
	                        // On Wi-Fi, a QUEUED item goes to download only if it is cacheable and
	                        // not a live stream, and flag stays as it was.
	                        if (flag2 && cachestate == CacheState.QUEUED) {
	                        	if (audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
	                        		audioActivity.cacheService.download(audioitem1.getUri(), false, false);
	                        } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
	                        	audioActivity.cacheService.setState(s, CacheState.STOPPED);
	                        	flag = true;
	                        }
	                    }
	                    // Only the service's current item in the same playlist gets its live state
	                    // written, and this happens even when the cache had no record for its URI;
	                    // playing and streaming gives STREAMING, playing otherwise gives PLAYING,
	                    // paused gives PAUSED, and any other state writes nothing.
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
        // The result is boxed so that onPostExecute can cast the Object back to Boolean.
        boolean1 = new Boolean(flag);
        return boolean1;
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task skips the refresh even if it already changed cache records.
        if (!isCancelled() && boolean1.booleanValue()) {
        	// The adapter is cast to BaseAdapter to reach notifyDataSetChanged, and a null adapter
        	// is skipped.
        	BaseAdapter baseadapter = (BaseAdapter)audioActivity.getListAdapter();
        	if (baseadapter != null)
        		baseadapter.notifyDataSetChanged();
        }
    }
}

/*
 * Background pass that reconciles the cache service's per-item records for the activity's playlist
 * with the audio service's playback state, and reports whether any record changed. doInBackground
 * clears cached flags that no longer hold, starts queued downloads and marks the current item's
 * state. onPostExecute then refreshes the list adapter on the UI thread, but only when the result
 * is true and the task was not cancelled.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask4 extends AsyncTask
{
    Audio123835 activity;

    /**
     * activity is not set here; it must be assigned before execute, since doInBackground
     * dereferences it at once.
     */
    CacheRefreshTask4()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = true;
        boolean anyChanged = false;
        // Without both a playlist and a cache service nothing is examined and the result is false.
        if(activity.playlist != null && activity.cacheService != null){
        	// The NetworkUtils.isOnline result decides whether cached flags survive; the isWifi
        	// result decides whether queued items start downloading.
        	boolean isOnWifi = NetworkUtils.isOnline();
        	boolean isMobileAllowed = NetworkUtils.isWifi();
        	Playlist st = null;
        	AudioItem currentItem= null;
        	boolean isPlaylistEnabled = false;
        	int il = 0;
        	// With the audio service bound, its current item counts only if the activity's
        	// playlist matches the service's; otherwise AudioItem.empty() is compared against each
        	// row instead.
        	if(activity.audioService != null){
        		 st  =activity.audioService.getPlaylist();
        		 isPlaylistEnabled = activity.playlist .matches(st);
        		 currentItem = isPlaylistEnabled ? activity.audioService.getCurrentItem():AudioItem.empty();
        		 il = activity.playlist .size();
        		 changed = false;
        		 // Cancellation stops the walk early; changes already made in the cache service
        		 // are kept.
        		 for (int j  = 0;
        					     j < il && !isCancelled();
        					     j++) {
        			 AudioItem item = activity.playlist .getItem(j);
        			if (item != null)
                    {
                        String id = item.getUri();
                        boolean selected = item.isSameAs(currentItem);
                        if(activity.cacheService.hasItem(id)){
                        	CacheItem itemCache = activity.cacheService.getItem(id);
                        	// A cached record is un-cached when isOnline is false or the
                        	// activity's isCached check fails for this URI; the state handling
                        	// below runs whether or not the item was cached.
                        	if(itemCache.isCached())
                        		if(!isOnWifi || !Audio123835.isCached(activity,id )){
                        			activity.cacheService.setCached(id,false);
                        			 changed = true;
                        		}
                           CacheState cs = itemCache.getState();
                           // Queued items download only on Wi-Fi, and only when they are not live
                           // streams.
                           if(isMobileAllowed && (cs == CacheState.QUEUED))
                           {
                        	   if(item.isCacheable() && !item.getType().isLiveStream())
                        		   activity.cacheService.download(item.getUri(), false, false);
                           }else   if(cs == CacheState.PLAYING || cs == CacheState.STREAMING){
                        	   if(!isPlaylistEnabled || !selected){
                        		   activity.cacheService.setState(id, CacheState.STOPPED);
                        		   changed = true;
                        	   }
                           }
                        }
                        // The current item's state is set even when the cache service holds no
                        // record for it; each such update marks a change, so the pass reports true
                        // whenever that item is playing or paused.
                        if(isPlaylistEnabled && selected)
                        {
                            if(activity.audioService.isPlaying()){
                            	if(activity.audioService.isStreaming()){
                            		activity.cacheService.setState(id, CacheState.STREAMING);
                            		changed = true;
                            	}else{
                            		activity.cacheService.setState(id, CacheState.PLAYING);
                            		changed = true;
                            	}
                            	
                            }else if(activity.audioService.isPaused()){
                            	activity.cacheService.setState(id, CacheState.PAUSED);
                                 changed = true;
                            }
                        }	
                    }
        		 }
        		
        	}else{
        		// With no audio service bound, only the cached-flag check runs; states and
        		// downloads are left alone.
        		changed = false;
        		 il = activity.playlist .size();
        		 for (int i = 0; i < il && !isCancelled(); i++) {
        			 AudioItem item = activity.playlist .getItem(i);
        			 if (item != null)
                     {
                         String id = item.getUri();
                         if(activity.cacheService.hasItem(id)){
                         	CacheItem itemCache = activity.cacheService.getItem(id);
                         	if(itemCache.isCached() && (!isOnWifi || !Audio123835.isCached(activity,id))){
                         			activity.cacheService.setCached(id,false);
                         			changed = true;
                         	}
                         }
                     }
        		 }
        	}
        	 anyChanged = changed;
        }
        return Boolean.valueOf(anyChanged);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean) result;
        // The list adapter must be a BaseAdapter, or the cast throws.
        if (!isCancelled() && changed.booleanValue())
        {
            ListAdapter listAdapter = activity.getListAdapter();
            if (listAdapter != null)
            {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }
}

/*
 * Reconciles each playlist item's cache entry with the network checks and the bound audio service
 * on a background thread, then refreshes the list on the UI thread. doInBackground reads the
 * activity's playlist, cacheService and audioService, changes cache flags and states, and returns
 * a Boolean telling whether anything changed. onPostExecute unboxes that Boolean and calls
 * notifyDataSetChanged only when it is true.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo
    extends AsyncTask {

    /**
     * No constructor sets this, so it must be assigned before execute(); doInBackground
     * dereferences it at once.
     */
    Audio123831 activity;

    @Override
    protected Object doInBackground (final Object[] args) {

        boolean changed = false;

        // With no playlist or cache service there is nothing to reconcile, so false is returned
        // and the adapter is not refreshed.
        if ((activity.playlist == null) || (activity.cacheService == null)) {
            return new Boolean (changed);
        }

        // Both checks are taken once per run, so every item in the loop sees the same answers. The
        // cached flag depends on isOnline and queued downloads depend on isWifi.
        boolean wifi = NetworkUtils.isOnline();
        boolean mobile = NetworkUtils.isWifi();

        if (activity.audioService != null) {

            /*
             * With the audio service bound, also sync the playing, streaming
             * and paused states of the current item.
             */
            boolean related = activity.playlist.matches (activity.audioService.getPlaylist());
            // When the service holds a different playlist, related is false and current is
            // AudioItem.empty(), so no item gets a live state below.
            AudioItem current = related ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();

            for (int i = 0; i < count; i++) {

                // Cancelling stops the scan between items; changes already made stay in the cache.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = activity.playlist.getItem (i);
                if (item == null) {
                    continue;
                }

                String url = item.getUri();
                boolean sameAsCurrent = item.isSameAs (current);

                if (activity.cacheService.hasItem (url)) {

                    CacheItem citem = activity.cacheService.getItem (url);

                    /*
                     * Clear the cached flag unless downloading is allowed.
                     */
                    if (citem.isCached()) {

                        // The cached flag survives only while online with the cached file present.
                        boolean downloadable = wifi && activity.isCached (url);
                        if (!downloadable) {
                            activity.cacheService.setCached (url, false);
                            changed = true;
                        }

                    }

                    /*
                     * Start queued downloads.
                     */
                    CacheState state = citem.getState();
                    // Starting a download does not set changed, because no flag or state is
                    // written here.
                    if (mobile && (state == CacheState.QUEUED)) {

                        /*
                         * Only cacheable items that are not live streams are downloaded.
                         */
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                            activity.cacheService.download (item.getUri(), false, false);
                        }

                    }

                    /*
                     * Clear any playing or streaming states if the associated
                     * item is not current in audio service.
                     */
                    else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                        // For example, if item 2 was PLAYING and the service has moved on to item
                        // 3, item 2 is reset to STOPPED here and item 3 is set below.
                        if (!related || !sameAsCurrent) {
                            activity.cacheService.setState (url, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                }

                // This runs even when the cache has no entry for url. It runs after the reset
                // above, so the current item ends with its live state.
                if (related && sameAsCurrent) {

                    if (activity.audioService.isPlaying()) {
                        // Streaming is checked only inside isPlaying. An item that is neither
                        // playing nor paused keeps its existing state.
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setState (url, CacheState.STREAMING);
                            changed = true;
                        }
                        else {
                            activity.cacheService.setState (url, CacheState.PLAYING);
                            changed = true;
                        }
                    }

                    else if (activity.audioService.isPaused()) {
                        activity.cacheService.setState (url, CacheState.PAUSED);
                        changed = true;
                    }

                }

            }

        }
        else {

            /*
             * No audio service: only clear cached flags where downloading
             * isn't allowed.
             */
            int count = activity.playlist.size();
            // Without an audio service, playing and streaming states are left as they are and no
            // downloads start.
            for (int i = 0; i < count; i++) {

                if (isCancelled()) {
                    break;
                }

                AudioItem item = activity.playlist.getItem (i);
                if (item == null) {
                    continue;
                }

                String url = item.getUri();
                if (activity.cacheService.hasItem (url)) {
                    CacheItem citem = activity.cacheService.getItem (url);
                    if (citem.isCached()) {
                        boolean downloadable = wifi && activity.isCached (url);
                        if (!downloadable) {
                            activity.cacheService.setCached (url, false);
                            changed = true;
                        }
                    }
                }

            }

        }

        return new Boolean (changed);

    } /* doInBackground */


    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute (Object data) {

        Boolean rc = (Boolean) data;
        // After cancellation AsyncTask calls onCancelled instead of this method, so the
        // isCancelled check is only a second guard.
        if (!isCancelled() && rc) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    } /* onPostExecute */


} /* class CacheSyncTaskTwo */

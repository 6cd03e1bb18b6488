/*
 * Brings each playlist item's cache record in line with the network and the audio service, off the
 * UI thread, then refreshes the list on the UI thread if anything changed. doInBackground walks
 * the activity's playlist, clears cached flags the device can't back, starts downloads for queued
 * items over Wi-Fi and sets the play state of the service's current item, returning whether any
 * record was marked changed. onPostExecute reads that Boolean and calls notifyDataSetChanged on
 * the list adapter. The activity field must be assigned before execute, because both methods
 * dereference it.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    final class Audio122634RefreshTask extends AsyncTask {

        /**
         * Assigned directly, as no constructor sets it.
         */
        Audio122634 activity;

        @Override
        protected final Object doInBackground(Object aobj[]) {
            boolean updated;
            // Both the playlist and the cache service are needed; without either, no record is
            // touched and false is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean connected = NetworkUtils.isOnline();
                boolean wifi = NetworkUtils.isWifi();
                if (activity.audioService != null) {
                    boolean isCurrentList = activity.playlist.matches(activity.audioService.getPlaylist());

                    // When the service plays some other list, playingItem is AudioItem.empty(), so
                    // no item is compared against the service's current track.
                    AudioItem playingItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty() ;

                    int size = activity.playlist.size();
                    int i = 0;
                    // Cancelling stops the loop early; whatever updated holds by then is still
                    // returned.
                    for (updated = false; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String id = item.getUri();

                            boolean isCurrentItem = item.isSameAs(playingItem);

                            if (activity.audioCacheService.hasItem(id)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(id);
                                // A cached flag is cleared unless the device is connected and
                                // its file is cached for this id.
                                if (cacheItem.isCached() && !(connected && activity.isCached(id))) {
                                    activity.audioCacheService.setCached(id, false);
                                    updated = true;
                                }

                                CacheState state = cacheItem.getState();
                                // Over Wi-Fi a QUEUED item that is cacheable and not a live stream
                                // gets download called; the task does not mark this as an update.
                                if (wifi && state == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.getType().isLiveStream()) {
                                        activity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentList || !isCurrentItem)) {
                                    // Any item still marked PLAYING or STREAMING that is not the
                                    // service's current track is reset to STOPPED. Example: item 2
                                    // STREAMING while the service plays item 5 of the same list
                                    // becomes STOPPED.
                                    activity.audioCacheService.setState(id, CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            // Only the service's current track goes on; it is reached even when
                            // the cache service holds no record for its id.
                            if (!isCurrentList || !isCurrentItem) {
                                continue;
                            }
                            // Playing gives STREAMING or PLAYING, paused gives PAUSED, and any
                            // other player state leaves the record unchanged.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(id, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.audioCacheService.setState(id, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(id, CacheState.PAUSED);    
                                updated = true;
                            }
                        }
                    }

                } else {
                    // Without the audio service only the cached-flag check runs; no play state
                    // changes.
                    int size = activity.playlist.size();
                    int i = 0;
                    for (updated = false; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String id = item.getUri();
                            if (activity.audioCacheService.hasItem(id) && activity.audioCacheService.getItem(id).isCached() && !(connected && activity.isCached(id))) {
                                activity.audioCacheService.setCached(id, false);
                                updated = true;
                            }
                        }
                    }

                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.audioCacheService;
                }
                // Nothing was checked, so the list is not refreshed.
                updated = false;
            }
            return new Boolean(updated);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean boolean1 = (Boolean) obj;
            // A cancelled task or a run with no change leaves the list as it is, and a null
            // adapter is skipped.
            if (!isCancelled() && boolean1.booleanValue()) {
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

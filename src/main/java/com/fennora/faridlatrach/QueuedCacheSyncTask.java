/*
 * Runs over the playlist of an Audio122341 in the background, clearing stale cached marks,
 * downloading queued tracks and syncing playing, streaming, paused or stopped states with the
 * playback service. It then refreshes the list adapter on the UI thread if a record changed.
 * Without a playback service it only clears stale cached marks. Each loop pass checks isCancelled,
 * so cancelling ends the work early and skips the refresh.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's tracks in line with the playback service.
final class QueuedCacheSyncTask extends AsyncTask {
    @Override
    protected final Object doInBackground(Object params[]) {
        // Becomes true on any setCached or setState call; a download by itself does not set it and
        // so triggers no refresh.
        boolean changed = false;
        // A missing playlist or cache service means no record is touched and false is returned.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
        } else {
            // Taken once so all tracks in this pass see the same network result.
            boolean wifiAvailable = NetworkUtils.isOnline();
            boolean autoDownload = NetworkUtils.isWifi();
            AudioService svc = activity.audioService;
            if (svc != null) {
                Playlist currentList = activity.playlist;
                Playlist serviceList2 = activity.audioService.getPlaylist();
                boolean sameList = currentList.isSameAs(serviceList2);
                // If the service plays another playlist, AudioItem.empty() is compared instead, so
                // no track counts as the service track.
                AudioItem serviceTrack = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        String trackId = track.getUri();
                        boolean isServiceTrack = track.isSameAs(serviceTrack);
                        if (activity.cacheService.hasItem(trackId)) {
                            CacheItem cacheItem = activity.cacheService.getItem(trackId);
                            // Clears a cached mark unless isOnline was true and
                            // Audio122341.isCached confirms the track; offline, every cached mark
                            // is cleared.
                            if (cacheItem.isCached()
                                    && !(wifiAvailable && Audio122341.isCached(activity, trackId))) {
                                activity.cacheService.setCached(trackId, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Downloads a QUEUED track only when isWifi was true and the track is
                            // cacheable and not a live stream; otherwise a QUEUED record is left
                            // as is.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getType().isLiveStream()) {
                                    activity.cacheService.download(track.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // PLAYING or STREAMING records for any track other than the
                                // service's current one in the same list are set to STOPPED.
                                if (!sameList || !isServiceTrack) {
                                    activity.cacheService.setState(trackId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Applies whether or not the cache service had a record for the track; a
                        // service that is neither playing nor paused sets nothing.
                        if (sameList && isServiceTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(trackId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setState(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No playback service: states are untouched and only stale cached marks are
                // cleared.
                int count2 = activity.playlist.size();
                for (int n = 0; n < count2 && !isCancelled(); n++) {
                    AudioItem cTrack = activity.playlist.getItem(n);
                    if (cTrack != null) {
                        String cid = cTrack.getUri();
                        if (activity.cacheService.hasItem(cid) && activity.cacheService.getItem(cid).isCached()
                                && !(wifiAvailable && Audio122341.isCached(activity, cid))) {
                            activity.cacheService.setCached(cid, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // No refresh after a cancel or when nothing changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Audio122341 activity;
}

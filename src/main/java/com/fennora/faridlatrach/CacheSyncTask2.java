/*
 * Walks the activity's playlist on a background thread and brings each track's cache entry in line
 * with the network state and with what the audio service is playing. It clears stale cached flags,
 * downloads queued tracks on Wi-Fi, resets playing or streaming marks on tracks that are not
 * current to stopped, and marks the current track as playing, streaming or paused. It returns
 * whether any entry changed, and onPostExecute uses that result to refresh the list adapter on the
 * UI thread. Without an audio service, only the cached-flag pass runs.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for syncing and cleaning cache as needed.
 */
final class CacheSyncTask2 extends AsyncTask<Object, Boolean, Object> {
    /**
     * Must be set before execute, because doInBackground dereferences it without a null check.
     */
    Audio123829 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean needsRefresh = false;

        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both network checks are read once per run, so a change during the loop only takes
            // effect in the next task.
            boolean networkAllowed = NetworkUtils.isOnline();
            boolean queueAllowed = NetworkUtils.isWifi();

            if (activity.audioService != null) {
                // When the service is on another playlist, currentInPlaylist is false and the
                // current item is taken as AudioItem.empty(), so the state-marking block at the
                // end of the loop is skipped for every track.
                boolean currentInPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = currentInPlaylist
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                int count = activity.playlist.size();

                // isCancelled is checked before each track, so a cancel stops the walk between
                // tracks rather than midway through one.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    // Null entries are skipped, so a gap in the playlist does not abort the sync.
                    if (item == null) { continue; }
                    String filename = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);

                    if (activity.audioCacheService.hasItem(filename)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                        if (cacheItem.isCached()) {
                            // The cached flag is cleared unless networking is allowed and
                            // the cached file exists. With networking off, every cached flag
                            // is cleared.
                            boolean badHtml = networkAllowed
                                    && activity.isCached(filename);
                            if (!badHtml) {
                                activity.audioCacheService.setCached(filename, false);
                                needsRefresh = true;
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // A download starts only on Wi-Fi, only for QUEUED entries, and only for
                        // items that are cacheable and not live streams; this branch does not set
                        // needsRefresh.
                        if (queueAllowed && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!currentInPlaylist || !isCurrent)) {
                            // For example, after the service moves from track 2 to track 3, track
                            // 2's PLAYING entry is reset to STOPPED here, and track 3 is marked in
                            // the block below.
                            activity.audioCacheService.setState(filename, CacheState.STOPPED);
                            needsRefresh = true;
                        }
                    }

                    // This runs for the current item whether or not it has a cache entry. When the
                    // service is neither playing nor paused, the item's existing state is left as
                    // it is.
                    if (currentInPlaylist && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(filename, CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setState(filename, CacheState.PLAYING);
                            }
                            needsRefresh = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(filename, CacheState.PAUSED);
                            needsRefresh = true;
                        }
                    }
                }
            } else {
                // With no audio service, no track can be current, so only the cached-flag check is
                // applied.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) { continue; }
                    String filename = item.getUri();
                    if (activity.audioCacheService.hasItem(filename)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                        if (cacheItem.isCached()) {
                            boolean badHtml = networkAllowed
                                    && activity.isCached(filename);
                            if (!badHtml) {
                                activity.audioCacheService.setCached(filename, false);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null) {
            AudioCacheService cacheService = activity.audioCacheService;
        }

        // The result is boxed so the generic Object return value can be cast back to Boolean in
        // onPostExecute.
        return new Boolean(needsRefresh);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean needsRefresh = (Boolean) result;
        // Unboxing cannot hit null here, because doInBackground always returns a Boolean.
        if (!isCancelled() && needsRefresh) {
            // The adapter is cast to BaseAdapter because notifyDataSetChanged is declared there
            // and not on ListAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}

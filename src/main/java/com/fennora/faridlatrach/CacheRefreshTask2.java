package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that validates cached tracks against the current playlist.
 *
 * On a background thread this task:
 * <ol>
 *   <li>Clears the cached flag of entries whose file is gone or while offline</li>
 *   <li>Downloads {@code QUEUED} items on Wi-Fi</li>
 *   <li>Transitions {@code PLAYING}/{@code STREAMING} items back to
 *       {@code STOPPED} when they are no longer the active track</li>
 *   <li>Marks the active track as {@code PLAYING}, {@code STREAMING} or {@code PAUSED}</li>
 * </ol>
 *
 * On the UI thread ({@code onPostExecute}) it notifies the list adapter
 * so that cache-status icons are redrawn.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {

    /**
     * The {@link Audio123820} activity instance that owns this task.
     * Allows the task to access the activity's playlist, services, and UI.
     */
    Audio123820 owner;

    /**
     * Performs the cache validation work on a background thread.
     * Checks preconditions, then iterates through the playlist to validate
     * and update cache entries.
     *
     * @param params unused parameters (required by the {@link AsyncTask} contract)
     * @return a {@link Boolean} indicating whether any changes were made
     */
    @Override
    protected final Object doInBackground(Object... params)
    {
        // Without a playlist or a bound cache service there is nothing to check, so false is
        // returned and onPostExecute leaves the list alone.
        if (owner.playlist == null || owner.audioCacheService == null)
        {
            if (owner.playlist != null)
            {
                AudioCacheService cached = owner.audioCacheService;
            }
            return Boolean.FALSE;
        }

        // Both network flags are read once, so every track in one pass is judged against the same
        // values.
        boolean keepCachedEnabled = NetworkUtils.isOnline();
        boolean autoDownload = NetworkUtils.isWifi();
        boolean statesChanged = false;

        // Play states are reconciled only while the playback service is bound; otherwise the else
        // branch clears cached flags and touches no states.
        if (owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // The service's current item can only match a row when the activity shows the
            // service's own playlist; otherwise AudioItem.empty() is used, so no row counts as
            // active.
            boolean isServicePlaylist = owner.playlist.matches(servicePlaylist);
            AudioItem visibleItem = isServicePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = owner.playlist.size();

            for (int i = 0; i < trackCount; i++)
            {
                // Checked before each track so a cancel stops the pass early; after a cancel
                // AsyncTask calls onCancelled instead of onPostExecute, so the partial result is
                // dropped.
                if (isCancelled()) break;

                AudioItem track = owner.playlist.getItem(i);
                // Null slots are skipped without touching the cache.
                if (track == null) continue;

                String path = track.getUri();
                boolean isVisible = track.isSameAs(visibleItem);

                if (owner.audioCacheService.hasItem(path))
                {
                    CacheItem cacheInfo = owner.audioCacheService.getItem(path);

                    // A cached flag survives only while online and with the cached file on disk;
                    // if either is false the flag is cleared.
                    if (cacheInfo.isCached()
                            && !(keepCachedEnabled && owner.isCached(path)))
                    {
                        owner.audioCacheService.setCached(path, false);
                        statesChanged = true;
                    }

                    CacheState status = cacheInfo.getState();
                    // A QUEUED entry is downloaded only for a cacheable track that is not a live
                    // stream; starting a download does not set statesChanged, so it alone
                    // triggers no redraw.
                    if (autoDownload && status == CacheState.QUEUED)
                    {
                        if (track.isCacheable())
                        {
                            if (!track.getType().isLiveStream())
                            {
                                owner.audioCacheService.download(track.getUri(), false, false);
                            }
                        }
                    }
                    else
                    {
                        // A row still marked PLAYING or STREAMING that is not the service's
                        // current item is reset to STOPPED, so only one row shows as active.
                        boolean stuck = (status == CacheState.PLAYING) || (status == CacheState.STREAMING);
                        if (stuck)
                        {
                            boolean active = isServicePlaylist && isVisible;
                            if (!active)
                            {
                                owner.audioCacheService.setState(path, CacheState.STOPPED);
                                statesChanged = true;
                            }
                        }
                    }
                }

                // The active row is set again on every pass while the service plays or is paused,
                // so statesChanged is then always true; when it does neither, the row keeps its
                // state.
                if (isServicePlaylist && isVisible)
                {
                    if (owner.audioService.isPlaying())
                    {
                        if (owner.audioService.isStreaming())
                        {
                            owner.audioCacheService.setState(path, CacheState.STREAMING);
                            statesChanged = true;
                        }
                        else
                        {
                            owner.audioCacheService.setState(path, CacheState.PLAYING);
                            statesChanged = true;
                        }
                    }
                    else if (owner.audioService.isPaused())
                    {
                        owner.audioCacheService.setState(path, CacheState.PAUSED);
                        statesChanged = true;
                    }
                }
            }
        }
        else
        {
            int trackCount = owner.playlist.size();
            for (int i = 0; i < trackCount; i++)
            {
                if (isCancelled()) break;

                AudioItem track = owner.playlist.getItem(i);
                if (track == null) continue;

                String path = track.getUri();
                if (owner.audioCacheService.hasItem(path))
                {
                    CacheItem cacheInfo = owner.audioCacheService.getItem(path);
                    if (cacheInfo.isCached()
                            && !(keepCachedEnabled && owner.isCached(path)))
                    {
                        owner.audioCacheService.setCached(path, false);
                        statesChanged = true;
                    }
                }
            }
        }

        return new Boolean(statesChanged);
    }

    /**
     * Called on the UI thread when the task is cancelled.
     * No cleanup is needed.
     */
    @Override
    protected final void onCancelled() {}

    /**
     * Called on the UI thread after {@link #doInBackground} completes.
     * If cache states were modified, notifies the list adapter so that
     * cache-status icons are refreshed on screen.
     *
     * @param result the Boolean result from {@code doInBackground}
     */
    @Override
    protected final void onPostExecute(Object result)
    {
        // The adapter is notified only when some state or flag changed, which avoids needless
        // redraws.
        boolean statesChanged = ((Boolean) result).booleanValue();
        if (!isCancelled() && statesChanged)
        {
            // The activity may have no list adapter yet.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

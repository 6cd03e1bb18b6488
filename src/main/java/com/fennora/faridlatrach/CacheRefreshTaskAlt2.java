/*
 * Reconciles the cache service's per-track records with the Audio123821 playlist on a background
 * thread, and redraws the list afterwards only if a record changed. Each track with a cache entry
 * loses its cached flag unless the device is online and the file is on disk. When the audio
 * service is bound, queued entries are downloaded on Wi-Fi, stale playing or streaming marks are
 * reset to stopped, and the active track gets its live state. Without the audio service, only the
 * cached-flag check runs.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that validates cached tracks against the current playlist.
 *
 * On a background thread this task:
 * <ol>
 *   <li>Clears the cached flag of entries that are not kept cached</li>
 *   <li>Downloads {@code QUEUED} items when auto-download is enabled</li>
 *   <li>Transitions {@code PLAYING}/{@code STREAMING} items back to
 *       {@code STOPPED} when they are no longer the active track</li>
 *   <li>Marks the active track as {@code PLAYING}, {@code STREAMING} or {@code PAUSED}</li>
 * </ol>
 *
 * On the UI thread ({@code onPostExecute}) it notifies the list adapter
 * so that cache-status icons are redrawn.
 */
final class CacheRefreshTaskAlt2 extends AsyncTask<Object, Object, Object>
{
    /**
     * The {@link Audio123821} activity instance that owns this task.
     * Allows the task to access the activity's playlist, services, and UI.
     */
    Audio123821 owner;

    @Override
    protected final Object doInBackground(Object... unused)
    {
        // Without a playlist or cache service there is nothing to reconcile, so false is returned
        // and onPostExecute skips the redraw.
        if (owner.playlist == null || owner.audioCacheService == null)
        {
            if (owner.playlist != null)
            {
                AudioCacheService cached = owner.audioCacheService;
            }
            return new Boolean(false);
        }

        // Both network flags are read once, so every track in one pass is judged against the same
        // values.
        boolean keepCachedEnabled = NetworkUtils.isOnline();
        boolean autoDownload = NetworkUtils.isWifi();
        boolean statesChanged = false;

        if (owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // When the lists differ, visibleItem is an empty item, so no track counts as active
            // and every playing or streaming mark is reset.
            boolean isServicePlaylist = owner.playlist.isSameAs(servicePlaylist);
            AudioItem visibleItem = isServicePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = owner.playlist.size();

            for (int i = 0; i < trackCount; i++)
            {
                // Cancellation is checked before each track, so a cancelled pass stops early but
                // keeps changes already written to the cache service.
                if (isCancelled()) break;

                AudioItem track = owner.playlist.getItem(i);
                if (track == null) continue;

                String url = track.getUri();
                boolean isVisible = track.isSameAs(visibleItem);

                if (owner.audioCacheService.hasItem(url))
                {
                    CacheItem cacheInfo = owner.audioCacheService.getItem(url);

                    // Example: online but file missing gives !(true && false), which clears the
                    // flag; offline clears it whatever the disk holds.
                    if (cacheInfo.isCached()
                            && !(keepCachedEnabled && owner.isCached(url)))
                    {
                        owner.audioCacheService.setCached(url, false);
                        statesChanged = true;
                    }

                    CacheState status = cacheInfo.getState();
                    // Starting a download does not set statesChanged, so a download alone triggers
                    // no redraw.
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
                        boolean stuck = (status == CacheState.PLAYING) || (status == CacheState.STREAMING);
                        if (stuck)
                        {
                            boolean active = isServicePlaylist && isVisible;
                            // A PLAYING or STREAMING mark survives only on the track the service
                            // is currently on.
                            if (!active)
                            {
                                owner.audioCacheService.setState(url, CacheState.STOPPED);
                                statesChanged = true;
                            }
                        }
                    }
                }

                // Every pass rewrites the active track's state and sets statesChanged, so a
                // playing or paused track causes a redraw even when its state is unchanged; a
                // stopped service writes nothing here.
                if (isServicePlaylist && isVisible)
                {
                    if (owner.audioService.isPlaying())
                    {
                        if (owner.audioService.isStreaming())
                        {
                            owner.audioCacheService.setState(url, CacheState.STREAMING);
                            statesChanged = true;
                        }
                        else
                        {
                            owner.audioCacheService.setState(url, CacheState.PLAYING);
                            statesChanged = true;
                        }
                    }
                    else if (owner.audioService.isPaused())
                    {
                        owner.audioCacheService.setState(url, CacheState.PAUSED);
                        statesChanged = true;
                    }
                }
            }
        }
        else
        {
            // With no audio service bound, no state is moved, because the active track cannot be
            // known.
            int trackCount = owner.playlist.size();
            for (int i = 0; i < trackCount; i++)
            {
                if (isCancelled()) break;

                AudioItem track = owner.playlist.getItem(i);
                if (track == null) continue;

                String url = track.getUri();
                if (owner.audioCacheService.hasItem(url))
                {
                    CacheItem cacheInfo = owner.audioCacheService.getItem(url);
                    if (cacheInfo.isCached()
                            && !(keepCachedEnabled && owner.isCached(url)))
                    {
                        owner.audioCacheService.setCached(url, false);
                        statesChanged = true;
                    }
                }
            }
        }

        return new Boolean(statesChanged);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
        boolean statesChanged = ((Boolean) result).booleanValue();
        // A task cancelled after its work finished still skips the redraw.
        if (!isCancelled() && statesChanged)
        {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

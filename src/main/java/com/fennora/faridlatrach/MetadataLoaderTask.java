package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the play list tracks of Audio123712 up to date.
 */
final class MetadataLoaderTask extends AsyncTask<Object, Object, Object> {

    /**
     * This must be set before execute(). doInBackground reads it without a null check.
     */
    Audio123712 audio;

    @Override
    protected final Object doInBackground(final Object ... params)
    {
        // Set true whenever a cache flag or state is written. onPostExecute refreshes the adapter
        // only in that case.
        boolean listUpdated = false;

        // Without a play list or a cache service nothing is checked, and the result is false.
        if (audio.playlist != null && audio.cacheService != null) {
            final boolean networkIsAvailable = 
                NetworkUtils.isOnline();

            // Network and wifi are sampled once per run, so a change during the loop takes effect
            // only on the next run.
            boolean wifiIsConnected = NetworkUtils.isWifi();

            // If the audio service is running...
            if (audio.audioService != null) {
                // Get...
                // 1. if the service plays our list.
                // 2. the current track.

                final boolean trackInList = 
                    audio.playlist.matches(audio.audioService.getPlaylist());

                // When the service plays another list, currentTrack is AudioItem.empty(). Every
                // use of thisTrack also tests trackInList.
                final AudioItem currentTrack =
                    trackInList ? audio.audioService.getCurrentItem() :
                    AudioItem.empty();

                // For each track in the play list...
                final int trackCount = audio.playlist.size();

                // Cancellation is checked before each track. Changes already written are kept.
                for (int i = 0; i < trackCount && !isCancelled(); ++i) {

                    final AudioItem item = audio.playlist.getItem(i);

                    // Null entries are skipped, and the index still moves past them.
                    if (item != null) {
                        final String url = item.getUri();

                        final boolean thisTrack =
                            item.isSameAs(currentTrack);

                        // If the track is in the cache...
                        if (audio.cacheService.hasItem(url)) {
                            final CacheItem cacheItem = 
                                audio.cacheService.getItem(url);

                            // Get the downloaded state of the track
                            // from cache.
                            if (cacheItem.isCached()) {
                                // access$3400 is called only while the network is up. Offline,
                                // every downloaded track takes the !isFake branch and is marked
                                // not downloaded.
                                final boolean isFake =
                                    networkIsAvailable &&
                                    audio.isCached(url);

                                if (!isFake) {
                                    // Mark the item as not downloaded.
                                    audio.cacheService.setCached(
                                        url, false);

                                    listUpdated = true;
                                }

                            } // end if()

                            // Get the cache state of the track.
                            final CacheState state = 
                                cacheItem.getState();

                            // If we have wifi...
                            if (wifiIsConnected && 
                                state == CacheState.QUEUED) {

                                // If the track is good to download then queue
                                // the track for download.
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    // A download starts only on wifi, for a QUEUED track that is
                                    // downloadable and not local. Without wifi a QUEUED track
                                    // stays queued.
                                    audio.cacheService.download(
                                        item.getUri(), false, false);
                                }

                            }
                            else if ((state == CacheState.PLAYING ||
                                      state == CacheState.STREAMING) && 
                                     (!trackInList || !thisTrack)) {

                                // Set the item if playing or streaming
                                // to stopped where it isn't the current track.
                                audio.cacheService.setState(url,
                                    CacheState.STOPPED);

                                // Note the list must be updated.
                                listUpdated = true;

                            } // end else if()

                        }  // end if()

                        // If the track is in the list then update the cache state.
                        if (trackInList && thisTrack) {

                            // If the player is in play state...
                            if (audio.audioService.isPlaying()) {
                                // This runs even when the track is not in the cache. The state is
                                // rewritten on every run, so listUpdated becomes true whenever the
                                // track plays or is paused, even if nothing changed.
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setState(
                                        url, CacheState.STREAMING);

                                    listUpdated = true;

                                } else {
                                    audio.cacheService.setState(
                                        url, CacheState.PLAYING);

                                    listUpdated = true;
                                }

                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setState(
                                    url, CacheState.PAUSED);

                                listUpdated = true;

                            } // end else if()

                        } // end if()

                    } // end if()

                } // end for()

            } // endif()
            else {
                // The audio service is not running.

                // Start at index 0 and look at all tracks in the
                // play list...
                final int trackCount = 
                    audio.playlist.size();

                // With no service, no track counts as current. Only the downloaded flags are
                // checked here, and playing or streaming states are left as they are.
                for (int i = 0; i < trackCount && !isCancelled(); ++i) {

                    final AudioItem item = 
                        audio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();

                        // If the track is in the cache...
                        if (audio.cacheService.hasItem(url)) {
                            final CacheItem cacheItem =
                                audio.cacheService.getItem(url);

                            // If the track is downloaded...
                            if (cacheItem.isCached()) {

                                final boolean isFake =
                                    networkIsAvailable &&
                                    audio.isCached(url);

                                if (!isFake) {
                                    // Mark the track as not downloaded.
                                    audio.cacheService.setCached(url, false);
                                    // Set list updated flag as we changed something
                                    // in the list.
                                    listUpdated = true;

                                } // end if()

                            } // end if()

                        } // end if()

                    } // end if()

                }  // end for()

            } // end else()

        } // end if()
        else {
                if (audio.playlist != null) {
                    final AudioCacheService service = audio.cacheService;
                }
        } // end else()

        // Boxed because the task's result type is Object.
        return new Boolean(listUpdated);
    }

    @Override
    protected final void onPostExecute(final Object doneObj)
    {
        // This cast holds because doInBackground always returns a Boolean.
        final Boolean done = (Boolean) doneObj;

        // Skip the update if the task was cancelled.
        if (!isCancelled()) {
            // If any metadata was changed...
            if (done) {

                // Skipped when nothing changed, when the task was cancelled, or when no adapter is
                // set.
                final BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();

                if (listAdapter != null) {
                    // Notify change in play list.
                    listAdapter.notifyDataSetChanged();
                }
                }
        } // end if()
    }

    @Override
    protected final void onCancelled()
    {
    }
}

package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist off the UI thread and reconciles each cached item's cached flag and play
 * state with the network and the player. It returns whether anything changed.
 */
final class AltCacheStatusTask extends AsyncTask {
  Audio123825 activity;
  
  @Override
  protected final void onCancelled() {
    //don't modify display if cancelled
  }
  
  @Override
  protected final Object doInBackground(final Object... nothingIsPassed) {
    // Assigned exactly once on every branch. onPostExecute refreshes the list only when this is
    // true.
    final boolean changed;
    // Without both the playlist and the cache service, nothing is checked and the result is false.
    if (activity.playlist != null && activity.audioCacheService != null) {
      //network availability and Wi-Fi
      final boolean isOnline = NetworkUtils.isOnline();
      final boolean isOnWifi = NetworkUtils.isWifi();
      //only ask about the current audio while the audio service is bound
      if (activity.audioService != null) {
        // When the service plays another list, current is the empty item and every PLAYING or
        // STREAMING entry is reset to STOPPED, whatever isCurrent says.
        final boolean isPlayingFromPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        final AudioItem current = isPlayingFromPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        // Length is read once; the loop also stops early on cancellation.
        final int playlistLength = activity.playlist.size();
        boolean statusChanged = false;
        for (int i = 0; i < playlistLength && !isCancelled(); i++) {
          //null check for audio item to avoid sync issues
          AudioItem item = activity.playlist.getItem(i) ;
          if (item != null) {
            final String audioPath = item.getUri();
            final boolean isCurrent = item.isSameAs(current);
            // Items unknown to the cache service skip the download and reset checks, but can still
            // be marked as current below.
            if (activity.audioCacheService.hasItem(audioPath)) {
              final CacheItem cacheItem = activity.audioCacheService.getItem(audioPath);
              //clear the cached flag when offline or the cached file is gone
              if (cacheItem.isCached() && (!isOnline || !activity.isFileCached(audioPath))) {
                // Only clears a set flag, and only when offline or when the cached file of the path
                // is missing.
                activity.audioCacheService.setCached(audioPath, false);
                statusChanged = true;
              }
              //start queued downloads or reset stale playing states
              final CacheState state = cacheItem.getState();
              // Starting a queued download does not set statusChanged, so this alone does not
              // refresh the list.
              if (isOnWifi && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getType().isLiveStream()) {
                  activity.audioCacheService.download(item.getUri(), false, false);                  
                }
              } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                //reset if not playing
                if (!isPlayingFromPlaylist || !isCurrent) {
                  // Stale play marks on tracks that are no longer current become STOPPED.
                  activity.audioCacheService.setState(audioPath, CacheState.STOPPED);
                  statusChanged = true;
                }
              }
            }
            //mark the playback state of the current track from the playlist
            if (isPlayingFromPlaylist && isCurrent) {
              // The current track is re-marked and statusChanged set on every run while playing or
              // paused, so the list refreshes each time.
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setState(audioPath, CacheState.STREAMING);
                  statusChanged = true;
                } else {
                  activity.audioCacheService.setState(audioPath, CacheState.PLAYING);
                  statusChanged = true;
                }
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setState(audioPath, CacheState.PAUSED);
                statusChanged = true;
              }
            }
          }
        }
        changed = statusChanged;
      } else {
        //only run the offline check (and check for changes)
        int playlistLength = activity.playlist.size();
        boolean statusChanged = false;
        for (int i = 0; i < playlistLength && !isCancelled(); i++) {
          final AudioItem item = activity.playlist.getItem(i);
          //null check for audio item to avoid sync issues
          if (item != null) {
            final String audioPath = item.getUri();
            if (activity.audioCacheService.hasItem(audioPath)) {
              final CacheItem cacheItem = activity.audioCacheService.getItem(audioPath);
              //clear the cached flag when offline or the cached file is gone
              if (cacheItem.isCached() && (!isOnline || !activity.isFileCached(audioPath))) {
                activity.audioCacheService.setCached(audioPath, false);
                statusChanged = true;
              }
            }
          }
        }
        changed = statusChanged;
      }
    } else {
      if (activity.playlist != null) {
        final AudioCacheService cacheService = activity.audioCacheService;
      }
      changed = false;
    }
    // Boxed because the raw AsyncTask hands an Object to onPostExecute.
    return new Boolean(changed);
  }
  
  /**@inheritDoc*/ 
  @Override
  protected final void onPostExecute(final Object changedObj) {
    // The cast relies on doInBackground always returning a Boolean.
    final boolean changed = ((Boolean)changedObj).booleanValue();
    // A cancelled task never touches the adapter.
    if (!isCancelled() && changed) {
      //refresh the list if anything changed
      final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}

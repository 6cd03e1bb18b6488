/*
 * Reconciles the cache entry of each playlist item with network status and the playback service,
 * off the UI thread. doInBackground walks activity.playlist, clearing cached flags, starting
 * queued downloads, stopping stale play states and marking the current item, and it returns
 * whether anything changed. onPostExecute then refreshes the list adapter only in that case.
 * Without both a playlist and cacheService, nothing is touched.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {

  Audio123827 activity;

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final java.lang.Object doInBackground(java.lang.Object[] params) {
    // Becomes true after any setCached or setState call, and the adapter is redrawn only then.
    boolean cacheChanged = false;
    if (activity.playlist == null
      || activity.cacheService == null) {
      return Boolean.valueOf(cacheChanged);
    } else {
      // wifiOn holds isOnline() and cacheOn holds isWifi(); both are read once per run.
      boolean wifiOn = NetworkUtils.isOnline();
      boolean cacheOn = NetworkUtils.isWifi();
      if (activity.audioService != null) {
        boolean playlistMatched = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem serviceItem;
        // When the service plays another playlist, no item of this list counts as current.
        if (playlistMatched) {
          serviceItem = activity.audioService.getCurrentItem();
        } else {
          serviceItem = AudioItem.empty();
        }

        int n = activity.playlist.size();
        int i = 0;

        // isCancelled() is checked before each item, so a cancel stops the walk early, and changes
        // already made stay.
        while (i < n && !isCancelled()) {
          int cur = i;
          // i advances before the body, so continue still moves on to the next item.
          ++i;
          AudioItem localTrack = activity.playlist.getItem(cur);

          if (localTrack != null) {
            String key = localTrack.getUri();
            boolean isCurrent = localTrack.isSameAs(serviceItem);
            if (activity.cacheService.hasItem(key)) {
              CacheItem cacheEntry = activity.cacheService.getItem(key);
              // A cached entry is only kept when wifi is available and the item is marked to keep
              if (cacheEntry.isCached() && !(wifiOn && activity.isCached(key))) {
                activity.cacheService.setCached(key, false);
                cacheChanged = true;
              }

              CacheState state = cacheEntry.getState();
              // Example: with cacheOn true, a QUEUED item that is cacheable and not a live stream
              // starts a download, while a PLAYING entry that is not the current item becomes
              // STOPPED.
              if (cacheOn && state == CacheState.QUEUED) {
                if (localTrack.isCacheable() && !localTrack.getType().isLiveStream()) {
                  activity.cacheService.download(localTrack.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                && (!playlistMatched || !isCurrent)) {
                activity.cacheService.setState(key, CacheState.STOPPED);
                cacheChanged = true;
              }
            }

            // The current item's state is set whether or not the cache service had an entry for
            // its key. Streaming playback gives STREAMING, other playback gives PLAYING, a pause
            // gives PAUSED, and anything else leaves the state unchanged.
            if (!playlistMatched || !isCurrent) {
              continue;
            }
            if (activity.audioService.isPlaying()) {
              if (activity.audioService.isStreaming()) {
                activity.cacheService.setState(key, CacheState.STREAMING);
              } else {
                activity.cacheService.setState(key, CacheState.PLAYING);
              }
              cacheChanged = true;
            } else if (activity.audioService.isPaused()) {
              activity.cacheService.setState(key, CacheState.PAUSED);
              cacheChanged = true;
            }
          }
        }
      } else {
        // Without a playback service, only cached flags are cleared and play states are left
        // alone.
        int n = activity.playlist.size();
        int i = 0;

        while (i < n && !isCancelled()) {
          int cur = i;
          ++i;
          AudioItem localTrack = activity.playlist.getItem(cur);

          if (localTrack != null) {
            String key = localTrack.getUri();
            if (activity.cacheService.hasItem(key) && activity.cacheService.getItem(key).isCached()
              && !(wifiOn && activity.isCached(key))) {
              activity.cacheService.setCached(key, false);
              cacheChanged = true;
            }
          }
        }
      }
    }

    return Boolean.valueOf(cacheChanged);
  }

  @Override
  protected final void onPostExecute(java.lang.Object result) {
    Boolean isChanged = (Boolean) result;
    // doInBackground always returns a non-null Boolean, so the unboxing never meets null.
    // Cancelled or unchanged runs leave the adapter untouched.
    if (isCancelled() || !isChanged) {
      return;
    } else {
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      return;
    }
  }
}

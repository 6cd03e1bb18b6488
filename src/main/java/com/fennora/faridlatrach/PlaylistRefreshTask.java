/*
 * Brings the audio cache service's entries for every item of Audio123828's playlist in line with
 * network status and playback, on a background thread. doInBackground clears cached flags, starts
 * queued downloads, stops play states of tracks that are not active and marks the active one, and
 * it returns whether any entry changed. onPostExecute redraws the list adapter only after a
 * change. A missing playlist or audioCacheService makes the run do nothing.
 */
package com.fennora.faridlatrach;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask extends AsyncTask {

  Audio123828 activity;

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final java.lang.Object doInBackground(java.lang.Object[] params) {
    // Set by every setCached or setState call below, and it decides whether the adapter is
    // redrawn.
    boolean cacheChanged = false;
    if (activity.playlist == null
      || activity.audioCacheService == null) {
      return Boolean.valueOf(cacheChanged);
    } else {
      // wifiEnabled holds isOnline() and cachingEnabled holds isWifi(); both are sampled once at
      // the start.
      boolean wifiEnabled = NetworkUtils.isOnline();
      boolean cachingEnabled = NetworkUtils.isWifi();
      if (activity.audioService != null) {
        boolean playlistActive = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem activeItem;
        // Only a playlist that matches the service's own can have an active track; otherwise no
        // item compares equal to activeItem here.
        if (playlistActive) {
          activeItem = activity.audioService.getCurrentItem();
        } else {
          activeItem = AudioItem.empty();
        }

        int n = activity.playlist.size();
        int i = 0;

        // Cancellation is polled per item, so the walk can end part way while keeping the updates
        // already made.
        while (i < n && !isCancelled()) {
          int cur = i;
          // Incrementing first keeps continue from repeating the same index.
          ++i;
          AudioItem track = activity.playlist.getItem(cur);

          if (track != null) {
            String trackKey = track.getUri();
            boolean isActiveTrack = track.isSameAs(activeItem);
            if (activity.audioCacheService.hasItem(trackKey)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(trackKey);
              // A cached entry is only kept when wifi is available and the item is marked to keep
              if (cacheItem.isCached() && !(wifiEnabled && activity.isCached(trackKey))) {
                activity.audioCacheService.setCached(trackKey, false);
                cacheChanged = true;
              }

              CacheState cacheState = cacheItem.getState();
              // Example: a QUEUED, cacheable, non-live track downloads only when cachingEnabled is
              // true, while a STREAMING entry for a track that is not active is set to STOPPED.
              if (cachingEnabled && cacheState == CacheState.QUEUED) {
                if (track.isCacheable() && !track.getType().isLiveStream()) {
                  activity.audioCacheService.download(track.getUri(), false, false);
                }
              } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                && (!playlistActive || !isActiveTrack)) {
                activity.audioCacheService.setState(trackKey, CacheState.STOPPED);
                cacheChanged = true;
              }
            }

            // The active track's state is written even if hasItem was false for its key. Playing
            // while streaming gives STREAMING, plain playing gives PLAYING, paused gives PAUSED,
            // and otherwise nothing is written.
            if (!playlistActive || !isActiveTrack) {
              continue;
            }
            if (activity.audioService.isPlaying()) {
              if (activity.audioService.isStreaming()) {
                activity.audioCacheService.setState(trackKey, CacheState.STREAMING);
              } else {
                activity.audioCacheService.setState(trackKey, CacheState.PLAYING);
              }
              cacheChanged = true;
            } else if (activity.audioService.isPaused()) {
              activity.audioCacheService.setState(trackKey, CacheState.PAUSED);
              cacheChanged = true;
            }
          }
        }
      } else {
        // With no playback service, only cached flags are cleared and play states stay as they
        // are.
        int n = activity.playlist.size();
        int i = 0;

        while (i < n && !isCancelled()) {
          int cur = i;
          ++i;
          AudioItem track = activity.playlist.getItem(cur);

          if (track != null) {
            String trackKey = track.getUri();
            if (activity.audioCacheService.hasItem(trackKey)
              && activity.audioCacheService.getItem(trackKey).isCached()
              && !(wifiEnabled && activity.isCached(trackKey))) {
              activity.audioCacheService.setCached(trackKey, false);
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
Boolean isChanged = (Boolean)result;
    // Both return paths of doInBackground give a non-null Boolean, so the unboxing never meets
    // null. A cancelled run or one with no change skips the redraw.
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

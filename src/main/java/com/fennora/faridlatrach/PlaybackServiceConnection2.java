/*
 * Binds Audio123828 to the playback service and reconciles playlists on connect. It stores the
 * service, refreshes the seek bar and starts the time blink when paused. It then aligns the
 * screen's playlist with the service's before updating the indicators.
 */
package com.fennora.faridlatrach;

final class PlaybackServiceConnection2 implements android.content.ServiceConnection {

  final Audio123828 activity;

  @Override
  public final void onServiceConnected(android.content.ComponentName name,
      android.os.IBinder service) {

    AudioService svc = (AudioService) ((ServiceBinder) service)
        .getService();
    activity.audioService = svc;
    activity.serviceBound = true;
    activity.refreshSeekBar();


    if (svc.getState() == PlayerState.Paused) {
      activity.startTimeBlink();
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist sourceList = activity.audioService.getPlaylist();
      // An empty service takes this screen's list, and a matching service list replaces the
      // screen's own, with the adapter following. A different non-empty list is left as it is.
      if (sourceList == null || sourceList.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio123828.defaultFlag);
      } else if (activity.playlist.matches(sourceList)) {
        activity.playlist = sourceList;
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio123828.defaultFlag);

        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(sourceList);
        }
      }

      // Track 0 is played after either branch, even when the lists differ.
      if (activity.pendingTrackSync) {
        activity.playTrack(0);
        activity.pendingTrackSync = false;
      }
    }

    activity.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(android.content.ComponentName name) {
    // audioService keeps its last reference; only serviceBound is cleared.
    activity.serviceBound = false;
  }

  PlaybackServiceConnection2(Audio123828 audioScreen) {
    activity = audioScreen;
  }
}

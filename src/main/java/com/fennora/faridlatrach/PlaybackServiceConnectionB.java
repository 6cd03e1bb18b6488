package com.fennora.faridlatrach;

final class PlaybackServiceConnectionB implements android.content.ServiceConnection {

  final Audio123829 activity;

  @Override
  public final void onServiceConnected(android.content.ComponentName name,
      android.os.IBinder service) {

    AudioService svc = (AudioService) ((ServiceBinder) service)
        .getService();
    activity.audioService = svc;
    activity.serviceBound = true;
    activity.updateSeekBar();


    // A paused service starts the time blinking before the playlists are compared.
    if (svc.getState() == PlayerState.Paused) {
      activity.startTimeBlink();
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist sourceList = activity.audioService.getPlaylist();
      // An empty service receives this screen's playlist. If both hold the same playlist, the
      // screen takes the service's copy and the adapter follows.
      if (sourceList == null || sourceList.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio123829.sFirstLaunch);
      } else if (activity.playlist.matches(sourceList)) {
        activity.playlist = sourceList;
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio123829.sFirstLaunch);

        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(sourceList);
        }
      }

      // The first track is played only when a refresh is pending, after the playlists agree.
      if (activity.needsListRefresh) {
        activity.playTrackAt(0);
        activity.needsListRefresh = false;
      }
    }

    activity.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(android.content.ComponentName name) {
    // Only the bound flag is cleared; audioService keeps its reference.
    activity.serviceBound = false;
  }

  PlaybackServiceConnectionB(Audio123829 audioScreen) {
    activity = audioScreen;
  }
}

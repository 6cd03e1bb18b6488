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

    Audio123829
    .updateServiceStatus();

    // A paused service resumes pending playback before the playlists are compared.
    if (svc.getState() == PlayerState.Paused) {
      Audio123829
      .resumePendingPlayback(activity);
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist sourceList = activity.audioService.getPlaylist();
      // An empty service receives this screen's playlist. If both exist and differ, the screen
      // takes the service's list and the adapter follows.
      if (sourceList == null || sourceList.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setPosition(Audio123829
        .getSavedPosition());
      } else if (activity.playlist.differsFrom(sourceList)) {
        activity.playlist = sourceList;
        activity.audioService.refresh();
        activity.audioService.setPosition(Audio123829
        .getSavedPosition());
        Audio123829
        .getSavedPosition();

        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(sourceList);
        }
      }

      Audio123829
      .getSavedPosition();
      // List and playback positions are restored only when a refresh is pending, after the
      // playlists agree.
      if (activity.needsListRefresh) {
        Audio123829
        .restoreListPosition(activity);
        Audio123829
        .restorePlaybackPosition(activity);
      }
    }

    Audio123829
    .refreshControls(activity);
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

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
  final Audio123825 activity;  
  
  AudioServiceConnection4(final Audio123825 activity) {
    this.activity = activity;
  }
    
  /**
   * Stores the bound service, refreshes the views, then reconciles the activity's playlist with
   * the service's.
   */
  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder service) {
    activity.audioService = (AudioService)((ServiceBinder)service).getService();
    activity.serviceBound = true;
    //refresh the player views
    activity.refreshPlayerUi();
    Audio123825.logState();
    //update the button image
    if (activity.audioService.getState() == PlayerState.Paused) {
      //make sure to sync state back to the activity
      activity.updateThumbButtonImages();
    }
    if (activity.playlist != null && activity.audioService != null) {
      final Playlist playlistFromService = activity.audioService.getPlaylist();
      // A non-empty service playlist wins. An empty or null one is replaced by the activity's
      // list, with refresh and id set in the same order.
      if (playlistFromService != null && playlistFromService.size() != 0) {
        //replace adapter state if changed
        if (activity.playlist.differsFrom(playlistFromService)) {
          // The activity now shares the service's list, and the adapter is handed the same list so
          // it stops showing the old one.
          activity.playlist = playlistFromService;
          activity.audioService.refreshPlaylist();
          activity.audioService.setPlaylistId(activity.getPlaylistId());
          Audio123825.getPlaylistId();
          //make sure we signal the adapter of the change
          final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlistFromService);
          }
        }
      } else {
        //must be empty or not set in service, use this as current list
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refreshPlaylist();
        activity.audioService.setPlaylistId(activity.getPlaylistId());
      }
      Audio123825.getPlaylistId();
      if (activity.startPlaybackOnLoad) {
        activity.playPreviousTrack();
        activity.playNextTrack();
      }
    }
    //update the cache status
    activity.updateCacheProgressDisplay();
  }
    
  /**
   * Only clears the flag; audioService stays assigned.
   */
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.serviceBound = false;
  }
}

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
    //blink the time while paused
    if (activity.audioService.getState() == PlayerState.Paused) {
      //make sure to sync state back to the activity
      activity.blinkTicker.start();
    }
    if (activity.playlist != null && activity.audioService != null) {
      final Playlist playlistFromService = activity.audioService.getPlaylist();
      // A non-empty service playlist is adopted when it is this list. An empty or null one is
      // replaced by the activity's list, with refresh and autoplay set in the same order.
      if (playlistFromService != null && playlistFromService.size() != 0) {
        //adopt the service's copy of this list
        if (activity.playlist.matches(playlistFromService)) {
          // The activity now shares the service's list, and the adapter is handed the same list so
          // it stops showing the old one.
          activity.playlist = playlistFromService;
          activity.audioService.refresh();
          activity.audioService.setAutoPlay(Audio123825.enabled);
          //make sure we signal the adapter of the change
          final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlistFromService);
          }
        }
      } else {
        //must be empty or not set in service, use this as current list
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio123825.enabled);
      }
      if (activity.startPlaybackOnLoad) {
        activity.playTrack(0);
        activity.startPlaybackOnLoad = false;
      }
    }
    //update the shuffle and repeat indicators
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }
    
  /**
   * Only clears the flag; audioService stays assigned.
   */
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.serviceBound = false;
  }
}

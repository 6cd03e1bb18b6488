/*
 * On connect, stores the AudioService, marks it bound, updates the seek bar and starts
 * progressTicker when playback is paused. A missing or empty service playlist receives the
 * activity's playlist, a matching one replaces the activity's own, and a different one is left
 * alone. A pending seek then plays track 0, and the shuffle and repeat indicators are refreshed.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlaybackConnection
  implements ServiceConnection
{
  final Audio123721 activity;
  
  SecondaryPlaybackConnection(Audio123721 paramAudio123721)
  {
    activity = paramAudio123721;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    activity.serviceBound = true;
    activity.updateSeekBar();
    if (activity.audioService.getState() == PlayerState.Paused) {
      // progressTicker may be null, in which case the paused state starts nothing.
      if (activity.progressTicker != null) {
        activity.progressTicker.start();
      }
    }
    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist localPlaylist = activity.audioService.getPlaylist();
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        AudioService localAudioService = activity.audioService;
        localAudioService.setAutoPlay(Audio123721.enabledFlag);
      }
      else if (activity.playlist.matches(localPlaylist))
      {
        // The activity and its adapter now share the service's playlist instance.
        activity.playlist = localPlaylist;
        activity.audioService.refresh();
        AudioService localAudioService3 = activity.audioService;
        localAudioService3.setAutoPlay(Audio123721.enabledFlag);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)activity.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      // pendingSeek is consumed once, whichever playlist branch ran.
      if (activity.pendingSeek)
      {
        activity.playTrackAt(0);
        activity.pendingSeek = false;
      }
    }
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The audioService reference is kept.
    activity.serviceBound = false;
  }
}

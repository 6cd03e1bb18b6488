package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bridges the activity and the playback service once bound, reconciling their playlists.
 */
final class MainPlaybackConnection
  implements ServiceConnection
{
  final Audio123720 activity;
  
  MainPlaybackConnection(Audio123720 paramAudio123720)
  {
    activity = paramAudio123720;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    activity.isServiceBound = true;
    activity.refreshControls();
    Audio123720.access$4000();
    // The paused case takes one extra step before the playlist is reconciled.
    if (activity.audioService.getState() == PlayerState.Paused) {
      Audio123720.access$6800(activity);
    }
    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist localPlaylist = activity.audioService.getPlaylist();
      // An absent or empty service playlist takes the activity's. A matching one replaces the
      // activity's copy so both share one instance. Any other service playlist is left alone.
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.preparePlaylist();
        AudioService localAudioService = activity.audioService;
        localAudioService.configure(Audio123720.access$4800());
      }
      else if (activity.playlist.matches(localPlaylist))
      {
        activity.playlist = localPlaylist;
        activity.audioService.preparePlaylist();
        AudioService localAudioService3 = activity.audioService;
        localAudioService3.configure(Audio123720.access$4800());
        Audio123720.access$4800();
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)activity.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      Audio123720.access$4800();
      if (activity.needsPlaylistUpdate)
      {
        Audio123720.access$7600(activity);
        Audio123720.access$7700(activity);
      }
    }
    Audio123720.access$7100(activity);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag drops; audioService still holds the old reference.
    activity.isServiceBound = false;
  }
}

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8
  implements ServiceConnection
{
  final Audio123849 audio;

  AudioServiceConnection8(Audio123849 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder, or the cast throws.
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.isBoundToService = true;
    this.audio.updateSeekBar();
    Audio123849.refreshPlaybackState();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      Audio123849.showPausedState(this.audio);
    // audioService was just assigned, so only a missing playlist skips this block.
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // A non-empty service playlist replaces ours only if shouldSyncWith agrees. An empty or
      // missing one is replaced by ours.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Take over the service's playlist when it should replace ours
        if (this.audio.playlist.shouldSyncWith(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.prepare();
          this.audio.audioService.setPlaybackMode(Audio123849.getPlaybackMode());
          Audio123849.getPlaybackMode();
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          // The adapter gets the same object, so the list shows the service's playlist.
          if (listAdapter != null)
            listAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.prepare();
        this.audio.audioService.setPlaybackMode(Audio123849.getPlaybackMode());
      }
      Audio123849.getPlaybackMode();
      // The pending scroll is processed and then cleared, so it runs once per connect.
      if (this.audio.needsPlaylistSync)
      {
        Audio123849.processPendingScroll(this.audio);
        Audio123849.clearPendingScroll(this.audio);
      }
    }
    Audio123849.refreshAfterConnect(this.audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag drops. audioService keeps its last reference.
    this.audio.isBoundToService = false;
  }
}

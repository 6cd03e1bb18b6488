package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt3
  implements ServiceConnection
{
  final Audio123850 audio;

  AudioServiceConnectionAlt3(Audio123850 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder, or the cast throws.
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.refreshPlaybackControls();
    Audio123850.refreshPlaybackState();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      Audio123850.showPausedState(this.audio);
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
          this.audio.audioService.setPlaybackMode(Audio123850.getPlaybackMode());
          Audio123850.getPlaybackMode();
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
        this.audio.audioService.setPlaybackMode(Audio123850.getPlaybackMode());
      }
      Audio123850.getPlaybackMode();
      // The pending scroll is processed and then cleared, so it runs once per connect.
      if (this.audio.needsPlaylistRefresh)
      {
        Audio123850.processPendingScroll(this.audio);
        Audio123850.clearPendingScroll(this.audio);
      }
    }
    Audio123850.refreshAfterConnect(this.audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag drops. audioService keeps its last reference.
    this.audio.serviceBound = false;
  }
}

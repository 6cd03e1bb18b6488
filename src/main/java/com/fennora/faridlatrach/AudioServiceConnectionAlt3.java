/*
 * Binds the Audio123850 screen to the playback service. On connect it stores the service, marks it
 * bound and refreshes the controls, then reconciles the screen's playlist with the service's and
 * finally updates the shuffle and repeat indicators. On disconnect it only clears the bound flag
 * and leaves the service reference in place.
 */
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
    // The binder must be a ServiceBinder wrapping an AudioService; any other binder type throws
    // ClassCastException here.
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.refreshPlaybackControls();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.progressTimer.start();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // A null or empty service playlist is overwritten with ours. A non-empty one is adopted only
      // when it matches ours; when it does not, both are left as they are.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Take over the service's playlist when it should replace ours
        if (this.audio.playlist.matches(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.refresh();
          this.audio.audioService.setAutoPlay(Audio123850.firstRun);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refresh();
        this.audio.audioService.setAutoPlay(Audio123850.firstRun);
      }
      // The pending first-track request runs at most once, because the flag is cleared right after
      // index 0 is played.
      if (this.audio.needsPlaylistRefresh)
      {
        this.audio.playTrack(0);
        this.audio.needsPlaylistRefresh = false;
      }
    }
    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}

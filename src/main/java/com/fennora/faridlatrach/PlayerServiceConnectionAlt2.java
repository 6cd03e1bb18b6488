/*
 * Attaches Audio123841 to the player service: stores the service, refreshes the seek bar, starts
 * the time blink if paused, reconciles the activity's playlist with the service's and updates mode
 * indicators.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt2 implements ServiceConnection
{
  final Audio123841 audio;

  PlayerServiceConnectionAlt2(final Audio123841 audio) {
    this.audio = audio;
  }

  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    ServiceBinder binder = (ServiceBinder)service;
    audio.audioService = (AudioService)binder.getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    if(audio.audioService.getState()==PlayerState.Paused) {
      audio.startTimeBlink();
    }
    if(audio.playlist!=null && audio.audioService!=null) {
      Playlist playlist = audio.audioService.getPlaylist();
      // If the service already has a non-empty playlist, the activity and adapter adopt the
      // service's instance only when it matches; a non-matching one is left as it is.
      if(playlist!=null && playlist.size()!=0) {
        if(audio.playlist.matches(playlist)) {
          audio.playlist = playlist;
          audio.audioService.refresh();
          audio.audioService.setAutoPlay(Audio123841.autoPlay);
          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if(adapter!=null) {
            adapter.setPlaylist(playlist);
          }
        }
      }
      else {
        // An empty or missing service playlist is replaced by the activity's one.
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refresh();
        audio.audioService.setAutoPlay(Audio123841.autoPlay);
      }
      // A pending refresh starts track 0 once; clearing the flag stops later reconnects from
      // starting it again.
      if(audio.needsListRefresh) {
        audio.playTrack(0);
        audio.needsListRefresh = false;
      }
    }
    audio.updateModeIndicators();
  }

  @Override public void onServiceDisconnected(ComponentName name) {
    audio.serviceBound = false;
  }
}

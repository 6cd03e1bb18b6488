/*
 * Completes the playlist manager round trips that the list activity starts with loadPlaylist and
 * expandPlaylist. A loaded or expanded playlist is fetched from Audio123710_PlaylistManager's
 * static current playlist, given the repeat and shuffle modes from preferences, installed as the
 * activity's playlist and handed to the audio service. A failed load triggers an expansion from
 * resources, and a completed or failed expansion hides the refresh progress. Only the loaded
 * branch saves the playlist back afterwards.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123710$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio123710 audio;
  
  public Audio123710$PlaylistManagerReceiver(final Audio123710 audio) {
    super();
    
    this.audio = audio;
  }
  
  @Override public void onReceive(final Context context, final Intent intent) {
    boolean expecting_new_playlist;
    final String action;
    
    action = intent.getAction();
    
    if ("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced: true when the service has no playlist or
      // still holds the old activity playlist, so it should follow the new one. The audioService
      // null check here also guards the setPlaylist call further down.
      expecting_new_playlist = this.audio.audioService != null && 
                                     (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().matches(this.audio.playlist));
      Playlist new_playlist;
      
      // The saved preferences win over any modes stored in the loaded playlist.
      final RepeatMode repeat = this.audio.getRepeatMode();
      final PlaylistMode shuffle = this.audio.getShuffleMode();
      // Null when the manager has no current playlist, in which case nothing on screen changes.
      new_playlist = Audio123710_PlaylistManager.getCurrentPlaylist();
      if (new_playlist != null) {
        this.audio.playlist = new_playlist;
        this.audio.playlist.setRepeatMode(repeat);
        this.audio.playlist.setPlaylistMode(shuffle);
        this.audio.updateServicePlaylist(this.audio.playlist);
        // Reattaches the adapter to the new playlist and scrolls back to the saved position; this
        // may also start track 0 if the activity's needsRefresh flag is set.
        this.audio.restoreListState(this.audio.getListView());
        this.audio.updateIndicators();
        
        this.audio.savePlaylist();
        // Hands the playlist over again only when the service had no playlist or the old one, as
        // judged before the swap.
        if (expecting_new_playlist) {
          this.audio.audioService.setPlaylist(this.audio.playlist);
          this.audio.audioService.refresh();
        }
        
        this.audio.updateSeekBar();
        
        // Brings back the blinking time display if the service is paused on this playlist.
        if (this.audio.audioService != null && this.audio.isPlaylistPlaying() && this.audio.audioService.getState() == PlayerState.Paused) {
          this.audio.startBlinking();
        }
      }
    } else if ("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // No usable saved playlist, so it is rebuilt from resources; that answer arrives later as
      // PLAYLIST_EXPANDED.
      this.audio.expandPlaylist();
    } else if ("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      expecting_new_playlist = this.audio.audioService != null && 
                                     (this.audio.audioService.getPlaylist() == null || 
                                     this.audio.audioService.getPlaylist().matches(this.audio.playlist));
      Playlist new_playlist;
      
      final RepeatMode repeat = this.audio.getRepeatMode();
      final PlaylistMode shuffle = this.audio.getShuffleMode();
      new_playlist = Audio123710_PlaylistManager.getCurrentPlaylist();
      if (new_playlist != null) {
        this.audio.playlist = new_playlist;
        this.audio.playlist.setRepeatMode(repeat);
        this.audio.playlist.setPlaylistMode(shuffle);
        this.audio.updateServicePlaylist(this.audio.playlist);
        this.audio.restoreListState(this.audio.getListView());
        this.audio.updateIndicators();
        
        // Unlike the loaded branch, no save is requested here.
        if (expecting_new_playlist) {
          this.audio.audioService.setPlaylist(this.audio.playlist);
          this.audio.audioService.refresh();
        }
      }
      // Runs even when no playlist came back, so the spinner started by expandPlaylist always
      // stops.
      this.audio.hideProgress();
    } else if ("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.fennora.faridlatrach.Audio123710.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String status_string;
    
      status_string = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
      if (status_string != null) {
        final PlaylistStatus status;
        
        // valueOf throws IllegalArgumentException for a status string that isn't a PlaylistStatus
        // name.
        status = PlaylistStatus.valueOf(status_string);
        switch (status) {
        // Only an expansion error stops the progress indicator; other error statuses change
        // nothing.
        case ERROR_EXPANDING:
          this.audio.hideProgress();
          break;
          
        default:
          break;
        }
      }
    }
  }
}

/*
 * Applies the playlist manager's results to the list activity. A loaded or expanded playlist
 * replaces activity.playlist and takes the repeat and shuffle modes stored in preferences. It is
 * then handed to the service through syncServicePlaylist, and the list and mode icons are
 * refreshed. Only a load saves it back. A not-loaded result starts an expansion, which later
 * arrives as PLAYLIST_EXPANDED. The playlist object itself travels through the manager's static
 * current playlist, not in the broadcast.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123834$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio123834 activity;

   public Audio123834$PlaylistManagerReceiver(Audio123834 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean updateService = true;
      String action = intent.getAction();
      if("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            updateService = false;
         }

         // Both modes are read from preferences before the swap and written onto the new object,
         // so the stored choices override whatever the loaded playlist carries.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         // A null current playlist from the manager leaves the screen and the service as they
         // were.
         Playlist loadedPlaylist = Audio123834_PlaylistManager.getCurrentPlaylist();
         if(loadedPlaylist != null) {
            this.activity.playlist = loadedPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.updateListAdapter(this.activity.getListView());
            this.activity.updateModeIndicators();
            // Only the load path saves here; expansion is started with SAVE_AFTER_EXPANDING set by
            // expandPlaylist.
            this.activity.savePlaylist();
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }

            this.activity.updateSeekBar();
            // updateSeekBar does not start the blink, so a service paused on this playlist needs
            // it restarted here.
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               this.activity.startTimeBlink();
            }
         }
      } else if("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Nothing stored to load: expandPlaylist builds the playlist from resource arrays and
         // shows the refresh spinner.
         this.activity.expandPlaylist();
      } else if("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist expandedPlaylist = Audio123834_PlaylistManager.getCurrentPlaylist();
         if(expandedPlaylist != null) {
            this.activity.playlist = expandedPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.updateListAdapter(this.activity.getListView());
            this.activity.updateModeIndicators();
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
         }

         // Runs even when no playlist came back, ending the spinner started by expandPlaylist.
         this.activity.hideRefreshProgress();
      } else if(!"com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.ERROR".equals(action)) {
         // Only the ERROR broadcast reaches this point; PLAYLIST_SAVED is filtered out. A status
         // name unknown to PlaylistStatus is treated like a missing one.
         String statusExtra = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
         PlaylistStatus status = null;
         if(statusExtra != null) {
            try {
               status = PlaylistStatus.valueOf(statusExtra);
            } catch(IllegalArgumentException e) {
               status = null;
            }
         }
         if(status != null) {
            switch(status) {
            // Only a failed expansion hides the spinner; any other status leaves it as it is.
            case ERROR_EXPANDING:
               this.activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}

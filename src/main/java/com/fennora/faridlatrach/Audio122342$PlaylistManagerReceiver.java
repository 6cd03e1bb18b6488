/*
 * Reacts to the playlist manager's broadcasts for the audio list activity. A playlist that was
 * loaded or expanded replaces the activity's UI playlist and keeps the stored repeat and shuffle
 * modes. It is then synced to the AudioService, rebound to the list and shown in the indicator
 * icons. A failed load starts an expansion instead. An expansion ends by hiding the Refresh
 * spinner, whether it succeeds or fails with an ERROR_EXPANDING status. The saved broadcast is
 * accepted but takes no action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122342$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio122342 activity;

   public Audio122342$PlaylistManagerReceiver(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      final Audio122342 activity = this.activity;

      if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // The check runs before activity.playlist is replaced. It therefore compares the
         // service's playlist with the playlist the activity showed until now, not with the one
         // just loaded.
         boolean setAudioServicePlaylist = true;

         // Only hand the playlist to a service that plays nothing or this playlist.
         if ((activity.audioService == null) ||
             ((activity.audioService.getPlaylist() != null) &&
              !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
         {
            setAudioServicePlaylist = false;
         }

         // The modes are read before the replacement. getRepeatMode and getPlaylistMode take the
         // stored preference first, so the new playlist gets the user's last choice rather than
         // whatever the file held.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         // This is the playlist the manager holds as current. When it is null, the activity's
         // playlist and views are left as they were.
         Playlist loadedPlaylist =
               Audio122342_PlaylistManager.getCurrentPlaylist();

         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;

            // Make sure these aren't lost
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            // syncPlaylist may already hand this playlist to the service. The setPlaylist call
            // further down repeats that only when the earlier check found that the service held no
            // playlist or the same one.
            activity.syncPlaylist(activity.playlist);

            activity.bindListAdapter(activity.getListView());

            activity.updateShuffleIcon(activity.getPlaylistMode());
            activity.updateRepeatIcon(activity.getRepeatMode());

            // Only the loaded path saves here. The expanded path relies on the
            // SAVE_AFTER_EXPANDING extra that expandPlaylist puts on its intent.
            activity.savePlaylist();

            if (setAudioServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

            activity.refreshSeekBar();
 
            // A paused service that plays this playlist restarts the ticker, as a Paused state
            // broadcast would do.
            if (activity.audioService != null) {
               if (activity.isPlaylistPlaying() &&
                   (activity.audioService.getState() == 
                                         PlayerState.Paused))
               {
                  if (activity.progressTimer != null) {
                     activity.progressTimer.start();
                  }
               }                  
            }
         }
      }
      else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // expandPlaylist builds a fresh playlist from the track resources and shows the Refresh
         // spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
         activity.expandPlaylist();
      }
      else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // This path repeats the loaded path's check and replacement, but it does not save and it
         // does not refresh the seek bar.
         boolean setAudioServicePlaylist = true;

         // Only hand the playlist to a service that plays nothing or this playlist.
         if ((activity.audioService == null) ||
             ((activity.audioService.getPlaylist() != null) &&
              !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
         {
            setAudioServicePlaylist = false;
         }

         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist loadedPlaylist =
               Audio122342_PlaylistManager.getCurrentPlaylist();

         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;

            // Make sure these aren't lost
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            activity.syncPlaylist(activity.playlist);

            activity.bindListAdapter(activity.getListView());

            activity.updateShuffleIcon(activity.getPlaylistMode());
            activity.updateRepeatIcon(activity.getRepeatMode());

            if (setAudioServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }

         // This runs even when the manager has no current playlist, so the spinner stops whether
         // or not a playlist came back.
         activity.hideRefreshProgress();
      }
      else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("com.fennora.faridlatrach.Audio122342.PlaylistManager.broadcast.ERROR".equals(action)) {
         String value =
               intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

         if (value != null) {
            // valueOf throws on a STATUS value that names no PlaylistStatus constant. A missing
            // STATUS extra skips the switch.
            PlaylistStatus status = PlaylistStatus.valueOf(value);
            
            switch (status) {
            // Only an expansion error stops the spinner; every other status is ignored here.
            case ERROR_EXPANDING:
               activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}

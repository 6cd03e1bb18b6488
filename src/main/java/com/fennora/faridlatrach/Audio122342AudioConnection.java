package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio122342's connection to the AudioService: keeps the bound service, shares one playlist with it
 * and brings the controls up to date.
 */
final class Audio122342AudioConnection implements ServiceConnection {
   final Audio122342 activity;

   Audio122342AudioConnection(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
      activity.serviceBound = true;
      activity.refreshSeekBar();

      // The current time blinks while the player is paused.
      if (activity.audioService.getState() == PlayerState.Paused && activity.progressTimer != null) {
         activity.progressTimer.start();
      }

      if (activity.playlist != null) {
         Playlist servicePlaylist = activity.audioService.getPlaylist();

         // A service without tracks takes this playlist; one that holds the same playlist keeps
         // its copy, which the list then shows.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
            activity.audioService.setAutoPlay(Audio122342.defaultEnabled);
         }
         else if (activity.playlist.matches(servicePlaylist)) {
            activity.playlist = servicePlaylist;
            activity.audioService.refresh();
            activity.audioService.setAutoPlay(Audio122342.defaultEnabled);

            PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         if (activity.pendingStart) {
            activity.playTrackAt(0);
            activity.pendingStart = false;
         }
      }

      activity.updateShuffleIcon(activity.getPlaylistMode());
      activity.updateRepeatIcon(activity.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.serviceBound = false;
   }
}

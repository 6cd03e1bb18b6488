/*
 * Handles the result broadcasts from Audio123847_PlaylistManager on behalf of one Audio123847
 * activity. A loaded or expanded playlist replaces the activity's playlist, takes the shuffle and
 * repeat modes from preferences, is redrawn, and is handed to the audio service. A not-loaded
 * result starts an expansion. An ERROR broadcast whose status is ERROR_EXPANDING ends the refresh
 * spinner. The activity registers this receiver in onStart and unregisters it in onStop, so it
 * only runs while the activity is started.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123847$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and writes this activity's package-private fields and helpers directly;
     * the receiver keeps no state of its own.
     */
    final Audio123847 activity;

    public Audio123847$PlaylistManagerReceiver(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and turns false below when the service should not be given the new playlist.
        boolean playingPlaylist = true;
        String broadcast = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123847.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcast)) {
            // Because && binds tighter than ||, the flag becomes false with no service, or when
            // the service holds a playlist that does not match the activity's; a service with no
            // playlist keeps it true, so the loaded list is pushed to it.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                playingPlaylist = false;
            }
            // Modes are read from preferences before the swap, so the loaded playlist ends up with
            // the modes currently saved there.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio123847_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                Audio123847.syncServicePlaylist(activity, activity.playlist);
                Audio123847.showPlaylist(activity, activity.getListView());
                Audio123847.updateModeIndicators(activity);
                // Only the loaded branch saves the playlist back through the manager.
                activity.savePlaylist();
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // Resumes the blinking time display when the service is paused on this same
                // playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio123847.startTimeBlinking(activity);
                }
            }
        } else if ("com.fennora.faridlatrach.Audio123847.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcast)) {
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123847.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcast)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                playingPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist expanded = Audio123847_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                Audio123847.syncServicePlaylist(activity, activity.playlist);
                Audio123847.showPlaylist(activity, activity.getListView());
                Audio123847.updateModeIndicators(activity);
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not an expanded playlist was available, so the spinner never
            // outlives the request.
            activity.hideRefreshProgress();
        } else if (!"com.fennora.faridlatrach.Audio123847.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcast)
                && "com.fennora.faridlatrach.Audio123847.PlaylistManager.broadcast.ERROR".equals(broadcast)) {
            // PLAYLIST_SAVED falls through with nothing to do. For ERROR, the status extra must
            // name a PlaylistStatus constant, because valueOf throws on any other string; only
            // ERROR_EXPANDING has an effect.
            String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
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

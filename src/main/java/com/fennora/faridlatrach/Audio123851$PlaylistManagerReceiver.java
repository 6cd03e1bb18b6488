package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart. LOADED and EXPANDED both adopt the playlist left in the manager's static
 * cache. LOADED also saves it back and refreshes the seek bar, and EXPANDED always hides the
 * spinner. NOT_LOADED falls back to expanding.
 */
public class Audio123851$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio123851 activity;

    public Audio123851$PlaylistManagerReceiver(final Audio123851 activity) {
        super();
        this.activity = activity;
    }

    /**
     * This method is called when we receive an Intent broadcast.
     * @param context The Context in which the receiver is
     * running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it tests the service against the
            // old playlist.
            final boolean updateServiceState = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                   activity.audioService.getPlaylist().matches(activity.playlist));

            // Get the modes before we lose our pointer to the old playlist.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            final Playlist loadedPlaylist = Audio123851_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // A playlist is loaded.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                // Fill the list adapter with the content.
                activity.populateList(activity.getListView());

                // Update the shuffle and repeat indicators.
                activity.updateModeIndicators();

                activity.savePlaylist();

                if (updateServiceState) {
                    // Assign the playlist to the audio service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // When the service has our playlist paused, the time display starts blinking at
                // once.
                activity.updateSeekBar();
                if ((activity.audioService != null) &&
                        activity.isPlayingOurPlaylist() &&
                        (activity.audioService.getState() ==
                         PlayerState.Paused)) {
                    activity.startTimeBlinking();
                }
            }
        }
        else if ("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Fetch the playlist from the original source.
            activity.expandPlaylist();
        }
        else if ("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            final boolean updateServiceState = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                   activity.audioService.getPlaylist().matches(activity.playlist));

            // Get the modes before we lose our pointer to the old playlist.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            final Playlist loadedPlaylist = Audio123851_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // A playlist is loaded.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                // Fill the list adapter with the content.
                activity.populateList(activity.getListView());

                // Update the shuffle and repeat indicators.
                activity.updateModeIndicators();

                if (updateServiceState) {
                    // Assign the playlist to the audio service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            activity.hideProgressAction();
        }
        else if ("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        }
        else if ("com.fennora.faridlatrach.Audio123851.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING is acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(s);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}

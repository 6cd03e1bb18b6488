/*
 * Applies the playlist manager's results to the owning Audio123696 screen. For a loaded or
 * expanded result, the playlist is taken from the manager's static current playlist and given the
 * stored repeat and shuffle modes. It is then reconciled with the audio service's playlist and
 * shown in the list. A NOT_LOADED result starts an expansion from resource arrays instead. The
 * EXPANDED result of that expansion follows the same path and hides the refresh spinner, as does
 * an ERROR broadcast with the ERROR_EXPANDING status.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for changes to the playlist manager service.
 */
public class Audio123696$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio123696 activity;

    public Audio123696$PlaylistManagerReceiver(Audio123696 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when the service exists and holds either no playlist or one matching
            // activity.playlist. It is computed before that field is replaced, so it describes the
            // old playlist.
            boolean serviceCreated;
            if (activity.audioService == null) {
                serviceCreated = false;
            } else {
                serviceCreated = (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(
                        activity.playlist));
            }
            // Modes are read from the stored preferences, falling back to the playlist or the
            // service, because the incoming playlist's own modes are overwritten below.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A static handoff from the manager. On null nothing is applied, so the list,
            // indicators and saved file stay as they were.
            Playlist newPlaylist = Audio123696_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist copies the service's current track index and player state
                // into the new playlist before the list adapter is rebuilt from it.
                Audio123696.syncServicePlaylist(activity, activity.playlist);
                Audio123696.refreshList(activity, activity.getListView());
                Audio123696.updateIndicators(activity);

                // savePlaylist sets this playlist again as the manager's current one and asks the
                // manager to write it back to the JSON file.
                activity.savePlaylist();

                // The service gets the new playlist object and a refresh only when it held no
                // playlist or one matching the old activity playlist.
                if (serviceCreated) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                if (activity.audioService != null) {
                    // If the service is paused on this playlist, the current-time label resumes
                    // blinking after the reload.
                    if (activity.isPlayingPlaylist()
                        && activity.audioService.getState() ==
                            PlayerState.Paused) {
                        Audio123696.startProgressBlink(activity);
                    }
                }
            }
        } else if ("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so expandPlaylist rebuilds it from the resource
            // arrays and shows the spinner. The spinner is hidden by the EXPANDED branch below or
            // by an ERROR_EXPANDING status.
            activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded branch except that nothing is saved here, because
            // expandPlaylist already passed SAVE_AFTER_EXPANDING to the manager.
            boolean serviceCreated;
            if (activity.audioService == null) {
                serviceCreated = false;
            } else {
                serviceCreated = (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(
                        activity.playlist));
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio123696_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio123696.syncServicePlaylist(activity, activity.playlist);
                Audio123696.refreshList(activity, activity.getListView());
                Audio123696.updateIndicators(activity);

                if (serviceCreated) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner does not stay on
            // after an expansion result.
            activity.hideProgress();
        } else if (!"com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fennora.faridlatrach.Audio123696.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra ignores the broadcast. Enum.valueOf throws for an unknown
            // name, and only ERROR_EXPANDING acts.
            String statusText = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                default:
                    break;
                }
            }

        }
    }
}

/*
 * Applies playlist manager broadcasts to the Audio123819 activity given to its constructor. On
 * LOADED and EXPANDED it takes the playlist the manager holds in static state and reapplies the
 * stored repeat and shuffle modes. It then makes that playlist the activity's own, passes it to
 * the service, and rebinds the list and mode indicators. LOADED also saves it and may restart
 * progressTicker, while EXPANDED clears the refresh spinner. NOT_LOADED asks the activity to
 * expand instead, and an ERROR with status ERROR_EXPANDING clears the spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from the playlist manager service.
 */
public class Audio123819$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio123819 activity;

    public Audio123819$PlaylistManagerReceiver(Audio123819 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // In this branch updatePlaylist is computed before activity.playlist is replaced, so it
        // tells whether the service had no playlist or was on the list this screen showed until
        // now.
        if ("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            /* Playlist loaded */
            boolean updatePlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            /* Always use current repeat/playlist mode */
            RepeatMode repeatMode = activity.getRepeatMode();
            // The modes come from preferences before the switch, so they override whatever modes
            // the loaded playlist carries.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager's current playlist is static state that expandPlaylist and savePlaylist
            // also set; when it is null the broadcast changes nothing.
            Playlist currentPlaylist = Audio123819_PlaylistManager.getCurrentPlaylist();

            /* Verify playlist from manager is valid */
            if (currentPlaylist != null) {

                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                /* Update service's playlist */
                activity.updateServicePlaylist(activity.playlist);

                /* Bind playlist */
                activity.bindListAdapter(activity.getListView());

                /* Update mode indicators */
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                /* Save playlist */
                activity.savePlaylist();

                /* Hand playlist to player service */
                if (updatePlaylist) {
                    // A service that had no playlist, or was on the old one, gets the new one here
                    // and is refreshed, even where updateServicePlaylist returned without handing
                    // it over.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateProgress();

                if ((activity.audioService != null)
                        && activity.isPlayingPlaylist()) {
                    PlayerState state = activity.audioService.getState();
                    // AudioServiceReceiver drops state broadcasts while the playlists do not
                    // match, so a Paused state may not have started the ticker; it is started here
                    // now that they can match.
                    if (state == PlayerState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                }

            }

        } else if ("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            /* Playlist not loaded. Expand and save playlist. */
            activity.expandPlaylist();

        } else if ("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            /* Playlist update complete */
            boolean updatePlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            /* Always use current repeat/playlist mode */
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist currentPlaylist = Audio123819_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {

                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                /* Update service's playlist */
                activity.updateServicePlaylist(activity.playlist);

                /* Bind playlist */
                activity.bindListAdapter(activity.getListView());

                /* Update mode indicators */
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                /* Hand playlist to player service */
                if (updatePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

            }

            // The spinner is hidden even when no playlist came back. Unlike LOADED, this branch
            // does not save, since the expand request already asks for saving after expanding.
            activity.hideRefreshProgress();

        } else if ("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            /* No action required */

        } else if ("com.fennora.faridlatrach.Audio123819.PlaylistManager.broadcast.ERROR".equals(action)) {

            /* Service encountered an error */

            String playlistStatusStr = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            PlaylistStatus playlistStatus = null;
            if (playlistStatusStr != null) {
                // valueOf throws on a status name that is not a PlaylistStatus; only
                // ERROR_EXPANDING has an effect, and every other status is ignored.
                playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);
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

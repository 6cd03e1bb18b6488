/*
 * Reacts to the playlist manager service's broadcasts for the owning activity. On PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED it takes the manager's current playlist, applies the repeat and playlist
 * modes stored in preferences, and hands it to the audio service. It then rebuilds the list and
 * indicators and moves the service over when the service was on the old playlist or had none. A
 * loaded playlist is also saved back. PLAYLIST_NOT_LOADED starts an expansion, and the expanded
 * and failed-expansion cases hide the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123816$PlaylistManagerReceiver extends BroadcastReceiver {
    /** The activity that created this receiver */
    final Audio123816 activity;

    /**
     * Constructor used to instantiate the object.
     *
     * @param activity the activity that created this receiver
     */
    public Audio123816$PlaylistManagerReceiver(Audio123816 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Are we playing the old playlist?
            boolean playingOldPlaylist =
                this.activity.audioService != null &&
                (this.activity.audioService.getPlaylist() == null ||
                 this.activity.audioService.getPlaylist().matches(activity.playlist));

            // playingOldPlaylist is taken before activity.playlist is replaced below; computed
            // afterwards, it would compare against the new playlist. A service with no playlist
            // counts as playing the old one, so it also receives the new one.
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            // Copy the stored repeat mode and playlist mode to the loaded playlist
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();

            Playlist loadedPlaylist = Audio123816_PlaylistManager.getCurrentPlaylist();
            // If the manager holds no current playlist, the load changes nothing and nothing is
            // saved.
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                // The preference modes overwrite whatever modes the loaded playlist carried, so a
                // reload keeps the user's shuffle and repeat choice.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();

                // Only the load path saves back through the manager; the expand request built in
                // expandPlaylist already asks the manager to save after expanding.
                this.activity.savePlaylist();

                // Switch the MediaPlayer service to the new playlist, if it was playing
                // the old playlist
                if (playingOldPlaylist) {
                    // audioService is non-null here because playingOldPlaylist requires it.
                    this.activity.audioService.setPlaylist(activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updatePlaybackUi();

                // When the service is paused on this playlist, the current time starts blinking
                // again, because updatePlaybackUi does not start the blink.
                if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() &&
                        this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startTimeBlink();
                }
            }
        } else if ("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist not available - expand it
            this.activity.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Are we playing the old playlist?
            boolean playingOldPlaylist =
                this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                     this.activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            // Copy the stored repeat mode and playlist mode to the loaded playlist
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();

            // The expanded path repeats the load steps but neither saves nor restarts the time
            // blink.
            Playlist loadedPlaylist =
                Audio123816_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();

                // Switch the MediaPlayer service to the new playlist, if it was playing the old playlist
                if (playingOldPlaylist) {
                    this.activity.audioService.setPlaylist(activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back.
            this.activity.hideProgress();
        } else if ("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.fennora.faridlatrach.Audio123816.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString =
                intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING has an effect: it clears the spinner started by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

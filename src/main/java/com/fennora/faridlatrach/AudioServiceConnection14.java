package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14 implements ServiceConnection {
    
    final Audio123734 player;

    AudioServiceConnection14(Audio123734 audio) {
        this.player = audio;
    }

    /**
     * Called when the audio service is connected: takes the service from the binder,
     * syncs the playlist with it and refreshes the controls.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        ServiceBinder intBinder = (ServiceBinder)service;

        player.audioService = (AudioService)intBinder.getService();
        // serviceBound is set before the controls are refreshed, which may read it.
        player.serviceBound = true;

        // Update the UI according to the player state.
        player.refreshPlaybackControls();

        // If the service is paused, update the relevant button.
        if (player.audioService.getState() == PlayerState.Paused)
            player.progressTicker.start();

        // Place the shared playlist into the service, or take over the service playlist if it holds the same playlist.
        if ((player.playlist != null) && (player.audioService != null)) {
            // The local playlist goes into the service only when the service playlist is null or
            // empty. A non-empty service copy of the same playlist replaces the local one instead.
            Playlist svcPlaylist = player.audioService.getPlaylist();

            // Service without a playlist?
            if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
                // Put the saved playlist in the service and reload it.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                // The autoplay flag is set after refresh, so the refresh does not override it.
                player.audioService.setAutoPlay(Audio123734.firstRun);
            }
            else if (player.playlist.matches(svcPlaylist)) {
                // Set the updated playlist and reload.
                player.playlist = svcPlaylist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(Audio123734.firstRun);

                // Update the adapter to take the new content into account.
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                // The adapter is pointed at the service playlist, so the list shows what the
                // service holds.
                if (adapter != null)
                    adapter.setPlaylist(svcPlaylist);
            }


            // First track waiting to be played?
            if (player.playlistPending) {
                // The pending first track plays only when a playlist exists.
                player.playTrackAt(0);
                player.playlistPending = false;
            }
        }

        // Indicators are updated on every connect, with or without a playlist.
        player.updateShuffleIndicator(player.getPlaylistMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    /**
     * When the connection is lost, marks the service as unbound.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound changes; the audioService field keeps its value.
        player.serviceBound = false;
    }
}

/*
 * Connects Audio123711 to the playback service. On connect it keeps the service, marks the
 * activity connected, refreshes the seek bar and mode indicators, and reconciles the activity's
 * playlist with the one the service holds. A paused service starts the blinking time display. If a
 * load is pending, track 0 plays once the playlists are reconciled, and the flag is then cleared
 * so a later reconnect does not start it again. On disconnect only the connected flag is reset,
 * and audioService keeps its last reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection12 implements ServiceConnection {

    final Audio123711 activity;

    AudioServiceConnection12(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startBlinking();
        }
        // When the activity has no playlist, both the reconciliation and the pending load are
        // skipped, and the service's playlist is left as it is.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist; the service's copy of the same
            // playlist replaces the activity's own, and the adapter is switched to it.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                // Autoplay follows the static Audio123711.initialized flag. When the two playlists
                // differ and neither is empty, neither branch runs and the service keeps its own
                // list.
                this.activity.audioService.setAutoPlay(Audio123711.initialized);
            } else if (this.activity.playlist.matches(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123711.initialized);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // The pending play is checked after reconciliation, so track 0 refers to whichever
            // playlist the service now holds.
            if (this.activity.playlistLoadPending) {
                this.activity.playTrack(0);
                this.activity.playlistLoadPending = false;
            }
        }
        // This runs on every connect, whether or not a playlist was reconciled.
        this.activity.updateModeIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Without this reset the activity would still treat the service as connected after the
        // service is lost.
        this.activity.serviceConnected = false;
    }
}

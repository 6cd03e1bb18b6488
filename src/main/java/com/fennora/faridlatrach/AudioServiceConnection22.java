/*
 * Connects Audio123712 to the playback service. On connect it keeps the service, sets
 * serviceBound, refreshes the seek bar and indicators, and reconciles the activity's playlist with
 * the service's playlist. A paused service starts the progress timer. If needsReload is set, track
 * 0 plays after reconciliation and the flag is then cleared, so a reconnect does not restart it.
 * On disconnect only serviceBound is reset; audioService keeps its last reference.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {

    final Audio123712 activity;

    AudioServiceConnection22(Audio123712 audio123712) {
        this.activity = audio123712;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder that wraps an
        // AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startProgressTimer();
        }
        // With no playlist in the activity, nothing is reconciled and needsReload is left
        // untouched until a later connect.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist; the service's copy of the same
            // playlist replaces the activity's own, and the adapter is switched to it.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                // Autoplay is taken from the static sDefaultFlag. Two different non-empty
                // playlists match neither branch, so the service keeps its own list.
                this.activity.audioService.setAutoPlay(Audio123712.sDefaultFlag);
            } else if (this.activity.playlist.matches(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123712.sDefaultFlag);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // This is checked after reconciliation, so track 0 is taken from the list the service
            // now holds.
            if (this.activity.needsReload) {
                this.activity.playTrack(0);
                this.activity.needsReload = false;
            }
        }
        // The indicators are refreshed on every connect, whatever happened to the playlist.
        this.activity.updateIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // This is the only state cleared on disconnect.
        this.activity.serviceBound = false;
    }
}

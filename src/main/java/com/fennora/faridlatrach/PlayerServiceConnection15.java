package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding the player service syncs its playlist with this screen.
 */
final class PlayerServiceConnection15 implements ServiceConnection {

    final Audio123730 audio;

    PlayerServiceConnection15(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The service is assigned before updateSeekBar and the state refreshes, which read it.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.isServiceBound = true;
        this.audio.updateSeekBar();
        Audio123730.refreshPlaybackState();
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio123730.syncPausedState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this screen's playlist.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reload();
                this.audio.audioService.setPlaybackMode(Audio123730.getPlaybackMode());
            } else if (this.audio.playlist.hasChanged(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.reload();
                this.audio.audioService.setPlaybackMode(Audio123730.getPlaybackMode());
                Audio123730.getPlaybackMode();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.updatePlaylist(playlist);
                }
            }
            Audio123730.getPlaybackMode();
            if (this.audio.needsPlaylistReload) {
                Audio123730.restoreSavedPlaylist(this.audio);
                Audio123730.restoreSavedPosition(this.audio);
            }
        }
        // Runs whether or not a playlist was synced.
        Audio123730.onPlaybackReady(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. The audioService reference is kept.
        this.audio.isServiceBound = false;
    }
}

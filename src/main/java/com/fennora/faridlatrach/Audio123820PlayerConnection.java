package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and reconciles the player's playlist with the one this screen holds.
 */
final class Audio123820PlayerConnection implements ServiceConnection {
    Audio123820PlayerConnection(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService) {
        this.parent.audioService = (AudioService) ((LocalBinder) localService).getService();
        this.parent.connected = true;
        this.parent.updateProgress();

        Audio123820.access$4000();

        // Paused state is handled after updateProgress has already shown the position.
        if (this.parent.audioService.getState() == PlayerState.Paused) {
            Audio123820.access$6800(this.parent);
        }

        if ((this.parent.playlist != null) && (this.parent.audioService != null)) {
            Playlist remotePlaylist = this.parent.audioService.getPlaylist();
            // A missing or empty player playlist is replaced with this screen's playlist.
            if ((remotePlaylist == null) || (remotePlaylist.size() == 0)) {
                this.parent.audioService.setPlaylist(this.parent.playlist);
                this.parent.audioService.refresh();
                AudioService audioService = this.parent.audioService;
                audioService.setListener(Audio123820.access$4800());
            } else if (this.parent.playlist.matches(remotePlaylist)) {
                this.parent.playlist = remotePlaylist;
                this.parent.audioService.refresh();
                AudioService audioService = this.parent.audioService;
                audioService.setListener(Audio123820.access$4800());

                Audio123820.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.parent.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(remotePlaylist);
                }
            }
            Audio123820.access$4800();

            // The pending initial selection runs only after the playlists are reconciled.
            if (this.parent.pendingInitialSelection) {
                Audio123820.access$7600(this.parent);
                Audio123820.access$7700(this.parent);
            }
        }

        // This runs even when playlist is null.
        Audio123820.access$7100(this.parent);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.parent.connected = false;
    }

    final Audio123820 parent;
}

/*
 * Binds the player service into Audio123820 and aligns its playlist with the activity's. On
 * connect it stores the service, sets connected, refreshes progress and starts the blink ticker if
 * the player is paused. The shuffle and repeat indicators are updated last, after any playlist
 * change.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio123820PlayerConnection implements ServiceConnection {
    Audio123820PlayerConnection(Audio123820 parent) {
        this.parent = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService) {
        this.parent.audioService = (AudioService) ((ServiceBinder) localService).getService();
        this.parent.connected = true;
        this.parent.updateProgress();

        if (this.parent.audioService.getState() == PlayerState.Paused) {
            this.parent.blinkTicker.start();
        }

        // A missing or empty remote playlist receives the local one. A matching remote playlist
        // replaces the local one and is given to the adapter. A non-empty remote playlist that
        // does not match is left alone.
        if ((this.parent.playlist != null) && (this.parent.audioService != null)) {
            Playlist remotePlaylist = this.parent.audioService.getPlaylist();
            if ((remotePlaylist == null) || (remotePlaylist.size() == 0)) {
                this.parent.audioService.setPlaylist(this.parent.playlist);
                this.parent.audioService.refresh();
                AudioService audioService = this.parent.audioService;
                audioService.setAutoPlay(Audio123820.autoPlay);
            } else if (this.parent.playlist.matches(remotePlaylist)) {
                this.parent.playlist = remotePlaylist;
                this.parent.audioService.refresh();
                AudioService audioService = this.parent.audioService;
                audioService.setAutoPlay(Audio123820.autoPlay);

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.parent.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(remotePlaylist);
                }
            }
            // The flag is cleared only after playTrack(0), so one pending request starts the first
            // track once.
            if (this.parent.pendingInitialSelection) {
                this.parent.playTrack(0);
                this.parent.pendingInitialSelection = false;
            }
        }

        this.parent.updateShuffleIndicator(this.parent.getPlaylistMode());
        this.parent.updateRepeatIndicator(this.parent.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // parent.audioService is not cleared here, so the reference outlives the binding;
        // connected is the flag that tracks it.
        this.parent.connected = false;
    }

    final Audio123820 parent;
}

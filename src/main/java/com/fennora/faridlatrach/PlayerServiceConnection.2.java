package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio122636 player;

    PlayerServiceConnection(Audio122636 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; anything else fails the cast.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.isBound = true;
        this.player.refreshPlaybackUi();
        Audio122636.resetProgressDisplay();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio122636.showPausedState(this.player);
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist sp = this.player.audioService.getPlaylist();
            // If the service holds a non-empty playlist that differs from ours, the service's list
            // wins and the adapter switches to it. If its list is missing or empty, ours is
            // pushed. An equal list is left alone.
            if (sp != null && sp.getItemCount() != 0) {
                if (this.player.playlist.differsFrom(sp)) {
                    this.player.playlist = sp;
                    this.player.audioService.refreshPlaylist();
                    this.player.audioService.setSourceType(Audio122636.getSourceType());
                    Audio122636.getSourceType();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sp);
                    }
                }
            } else {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refreshPlaylist();
                this.player.audioService.setSourceType(Audio122636.getSourceType());
            }
            Audio122636.getSourceType();
            // Playlist state and list position are restored only when a playlist exists and
            // needsPlaylistRefresh is set.
            if (this.player.needsPlaylistRefresh) {
                Audio122636.restorePlaylistState(this.player);
                Audio122636.restoreListPosition(this.player);
            }
        }
        Audio122636.updateAfterConnect(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.player.isBound = false;
    }
}

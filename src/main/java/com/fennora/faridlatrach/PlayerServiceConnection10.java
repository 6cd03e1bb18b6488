package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
    final Audio122636 player;

    PlayerServiceConnection10(Audio122636 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; anything else fails the cast.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.isBound = true;
        this.player.refreshPlaybackUi();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.ticker.start();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist sp = this.player.audioService.getPlaylist();
            // If the service holds a non-empty copy of our playlist, the service's list wins and
            // the adapter switches to it. If its list is missing or empty, ours is pushed. Another
            // playlist is left alone.
            if (sp != null && sp.size() != 0) {
                if (this.player.playlist.matches(sp)) {
                    this.player.playlist = sp;
                    this.player.audioService.refresh();
                    this.player.audioService.setAutoPlay(Audio122636.isFirstRun);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sp);
                    }
                }
            } else {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(Audio122636.isFirstRun);
            }
            // The first track is played once, only when a playlist exists and
            // needsPlaylistRefresh is set.
            if (this.player.needsPlaylistRefresh) {
                this.player.playTrack(0);
                this.player.needsPlaylistRefresh = false;
            }
        }
        this.player.updateShuffleIndicator(this.player.getShuffleMode());
        this.player.updateRepeatIndicator(this.player.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.player.isBound = false;
    }
}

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
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio123712.updateControls();
        // A service that is already paused at bind time gets the paused handling right away.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123712.onPlaybackPaused(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist; a different non-empty one replaces
            // the activity's own, and the adapter is switched to it.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reload();
                this.activity.audioService.setPosition(Audio123712.refreshCacheState());
            } else if (this.activity.playlist.differsFrom(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.reload();
                this.activity.audioService.setPosition(Audio123712.refreshCacheState());
                Audio123712.refreshCacheState();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio123712.refreshCacheState();
            // A playlist load requested before the service was bound runs now.
            if (this.activity.needsReload) {
                Audio123712.loadPendingPlaylist(this.activity);
                Audio123712.resetPlaylistLoad(this.activity);
            }
        }
        Audio123712.onAudioServiceConnected(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes; audioService keeps its old reference after a disconnect.
        this.activity.serviceBound = false;
    }
}

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
    final Audio123844 audio;

    AudioServiceConnectionAlt2(Audio123844 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio123844.refreshState();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio123844.syncPausedState(this.audio);
        }
        // Without a playlist of its own, the activity only finishes the connection step.
        if (this.audio.playlist == null || this.audio.audioService == null) {
            Audio123844.onConnectionDone(this.audio);
            return;
        }
        Playlist servicePlaylist = this.audio.audioService.getPlaylist();
        // A missing or empty service playlist is replaced by the activity's playlist, which is
        // then synced and given the current play mode.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.syncPlaylist();
            this.audio.audioService.setPlayMode(Audio123844.currentPlayMode());
        } else if (this.audio.playlist.matches(servicePlaylist)) {
            // When both lists match, the service's instance is adopted so the activity, adapter
            // and service share one object.
            this.audio.playlist = servicePlaylist;
            this.audio.audioService.syncPlaylist();
            this.audio.audioService.setPlayMode(Audio123844.currentPlayMode());
            Audio123844.currentPlayMode();
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(servicePlaylist);
            }
        }
        Audio123844.currentPlayMode();
        // Pending auto-play, flagged by needsSelectionSync, is applied only after the playlist
        // hand-over above.
        if (this.audio.needsSelectionSync) {
            Audio123844.applyPendingAutoPlay(this.audio);
            Audio123844.startAutoPlay(this.audio);
        }
        Audio123844.onConnectionDone(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}

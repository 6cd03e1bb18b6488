package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123710's connection to AudioService: takes the service, hands it the screen's playlist (or
 * adopts the service's copy of the same playlist) and brings the controls up to date.
 */
final class Audio123710AudioServiceConnection implements ServiceConnection {

    final Audio123710 audio;

    Audio123710AudioServiceConnection(Audio123710 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty service takes this screen's playlist; a service playing the same playlist
            // keeps its copy, which the screen and its adapter then share.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123710.showNotification);
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123710.showNotification);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A first track requested before the service was bound starts now.
            if (this.audio.needsRefresh) {
                this.audio.playTrack(0);
                this.audio.needsRefresh = false;
            }
        }
        this.audio.updateIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}

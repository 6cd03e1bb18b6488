package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123705's connection to the playback service. On connect the service gets this screen's
 * playlist (or, when it already plays a copy of the same playlist, the screen adopts the service's
 * copy), a pending list sync plays the first track, and the mode indicators are refreshed.
 */
final class Audio123705AudioServiceConnection implements ServiceConnection {
    final Audio123705 activity;

    Audio123705AudioServiceConnection(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A service found paused blinks the current time.
        if (this.activity.audioService.getState() == PlayerState.Paused
                && this.activity.progressTicker != null) {
            this.activity.progressTicker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123705.showHints);
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123705.showHints);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.activity.needsScrollRestore) {
                this.activity.playTrack(0);
                this.activity.needsScrollRestore = false;
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}

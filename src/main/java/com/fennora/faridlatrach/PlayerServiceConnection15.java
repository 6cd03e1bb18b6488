/*
 * Connects an Audio123730 to the playback service and brings the two into line once the binding is
 * up. The service reference and the bound flag are set first, because updateSeekBar and every
 * later step read audioService. A paused player starts updateTimer. The playlists are then
 * reconciled, a requested start from track 0 runs, and the shuffle and repeat icons are redrawn
 * from the current modes.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection15 implements ServiceConnection {

    final Audio123730 audio;

    PlayerServiceConnection15(Audio123730 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.isServiceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            if (this.audio.updateTimer != null) {
                this.audio.updateTimer.start();
            }
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the activity's playlist. If both
            // hold the same tracks, the activity and its adapter adopt the service's instance, so
            // both share one object. A different non-empty service playlist is left as it is, and
            // auto-play is not set.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123730.sAutoResumeEnabled);
            } else if (this.audio.playlist.matches(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio123730.sAutoResumeEnabled);
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // The reload request is consumed only here, after playTrack(0) has run, and only when
            // the activity has a playlist.
            if (this.audio.needsPlaylistReload) {
                this.audio.playTrack(0);
                this.audio.needsPlaylistReload = false;
            }
        }
        this.audio.updateShuffleIcon(this.audio.getPlaylistMode());
        this.audio.updateRepeatIcon(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.isServiceBound = false;
    }
}

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {
    final Audio123706 activity;

    PlaybackServiceConnection8(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio123706.resetSeekState();
        // A paused service restores the paused display.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123706.resumeDisplay(this.activity);
        }
        // Syncing the playlist needs both the activity's playlist and the service.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist newBackPl = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, and the service
            // is told its playlist changed.
            if (newBackPl == null || newBackPl.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.onPlaylistChanged();
                AudioService audioService = this.activity.audioService;
                audioService.setPlaybackSource(Audio123706.getPlaybackSource());
            } else if (this.activity.playlist.matches(newBackPl)) {
                this.activity.playlist = newBackPl;
                this.activity.audioService.onPlaylistChanged();
                AudioService audioService2 = this.activity.audioService;
                audioService2.setPlaybackSource(Audio123706.getPlaybackSource());
                Audio123706.getPlaybackSource();
                PlaylistAdapter plAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(newBackPl);
                }
            }
            Audio123706.getPlaybackSource();
            // The list is reloaded before the scroll is restored, so the scroll applies to the
            // reloaded view.
            if (this.activity.needsListRefresh) {
                Audio123706.reloadPlaylistView(this.activity);
                Audio123706.restoreScroll(this.activity);
            }
        }
        // Runs on every connect, whether or not a playlist sync happened.
        Audio123706.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}

/*
 * When the audio service binds, it stores the service, marks the activity connected, syncs the
 * seek bar, and starts blinking if playback is paused. It then reconciles playlists. A missing or
 * empty service playlist receives the activity's playlist, while a matching one replaces the
 * activity's own and is pushed to the adapter. In both cases the service is refreshed and given
 * the shared session auto-play flag. A different non-empty service playlist is left untouched.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio123827 activity;

    PlaylistServiceConnection(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123827.sessionFlag);
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // After this, the activity and its adapter work on the service's playlist instance
                // rather than their own copy.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123827.sessionFlag);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // needsInitialSeek is one-shot: track 0 is played once and the flag is cleared, so a
            // later reconnect does not start it again.
            if (this.activity.needsInitialSeek) {
                this.activity.playTrack(0);
                this.activity.needsInitialSeek = false;
            }
        }
        // Indicators are updated on every connect, whichever playlist branch ran.
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference stays set.
        this.activity.serviceConnected = false;
    }
}

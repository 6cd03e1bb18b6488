/*
 * Binds Audio123706 to the playback service and reconciles playlists on connect. It stores the
 * service, sets serviceConnected, updates the seek bar, and starts progressTicker if playback is
 * paused. It then either gives the service the activity's playlist or adopts the service's own
 * when the two match, honours a pending needsListRefresh, and finally syncs the shuffle and repeat
 * indicators. Disconnect only clears serviceConnected.
 */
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
        // A paused service starts the time blinking.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTicker.start();
        }
        // The block runs only when the activity has a playlist; the service is already known to be
        // non-null here, since getState was called on it above.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist newBackPl = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, and the service
            // refreshes it.
            if (newBackPl == null || newBackPl.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                AudioService audioService = this.activity.audioService;
                audioService.setAutoPlay(Audio123706.firstRun);
            } else if (this.activity.playlist.matches(newBackPl)) {
                this.activity.playlist = newBackPl;
                this.activity.audioService.refresh();
                AudioService audioService2 = this.activity.audioService;
                audioService2.setAutoPlay(Audio123706.firstRun);
                PlaylistAdapter plAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(newBackPl);
                }
            }
            // A pending list refresh plays the first track once.
            if (this.activity.needsListRefresh) {
                this.activity.playTrack(0);
                this.activity.needsListRefresh = false;
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}

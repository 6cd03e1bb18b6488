/*
 * Connects the activity to the playback service. On connect it stores the service, updates the
 * seek bar, starts time blinking when paused, reconciles the two playlists and refreshes the mode
 * indicators. Disconnect only clears the bound flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
    final Audio123845 activity;

    PlayerServiceConnection8(Audio123845 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123845.startTimeBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist service2 = this.activity.audioService.getPlaylist();
            // A null or empty service playlist takes the activity's playlist. A non-empty one that
            // does not match is left alone, and neither side changes.
            if (service2 == null || service2.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123845.sAutoPlayEnabled);
            } else if (this.activity.playlist.matches(service2)) {
                // The service's instance replaces the activity's copy, so activity, adapter and
                // service share one playlist object.
                this.activity.playlist = service2;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123845.sAutoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service2);
                }
            }
            // Runs after either branch, and also when the playlists differ.
            if (this.activity.needsSelectionSync) {
                Audio123845.playFirstTrack(this.activity);
                Audio123845.clearPendingListScroll(this.activity);
            }
        }
        Audio123845.updateModeIndicators(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}

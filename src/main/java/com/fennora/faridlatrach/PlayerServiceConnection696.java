/*
 * Runs when the player service binds. It stores the service, refreshes the seek bar and blink
 * state, then reconciles the playlists of activity and service before updating the indicators. The
 * activity's playlist is given to the service when the service has none, the service's instance is
 * adopted when the two match, and otherwise neither side changes. A pending sync request then
 * starts the first track.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection696 implements ServiceConnection {
    final Audio123696 activity;

    PlayerServiceConnection696(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, otherwise this cast throws
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.bindingActive = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123696.startProgressBlink(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's own, and the autoplay
            // flag is then handed over.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123696.sFirstRun);
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance makes activity, adapter and service share one
                // Playlist object.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio123696.sFirstRun);
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.activity.needsSync) {
                Audio123696.playFirstTrack(this.activity);
                // Clearing the flag right after playing makes each sync request start playback
                // once.
                Audio123696.clearNeedsSync(this.activity);
            }
        }
        // Runs on every connect, including when the activity has no playlist.
        Audio123696.updateIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag drops; audioService keeps its last reference.
        this.activity.bindingActive = false;
    }
}

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class PlayerServiceConnection696 implements ServiceConnection {
    final Audio123696 activity;

    PlayerServiceConnection696(final Audio123696 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.bindingActive = true;
        this.activity.updateSeekBar();
        Audio123696.refreshUi();
        // A service that is already paused on connect gets the paused handling at once.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123696.handlePaused(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's own, and the saved
            // position is then restored.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.restorePosition(Audio123696.getSavedPosition());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.restorePosition(Audio123696.getSavedPosition());
                Audio123696.getSavedPosition();
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio123696.getSavedPosition();
            if (this.activity.needsSync) {
                Audio123696.syncCacheState(this.activity);
                Audio123696.refreshPlaylistView(this.activity);
            }
        }
        Audio123696.onBindingComplete(this.activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.bindingActive = false;
    }
}

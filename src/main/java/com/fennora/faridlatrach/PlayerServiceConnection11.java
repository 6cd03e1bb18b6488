package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class PlayerServiceConnection11 implements ServiceConnection {
    final Audio123695 activity;

    PlayerServiceConnection11(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.bindingActive = true;
        this.activity.updateSeekBar();
        Audio123695.refreshUi();
        // A service that is already paused on connect gets the paused handling at once.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio123695.handlePaused(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's own, and the saved
            // position is then restored.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.restorePosition(Audio123695.getSavedPosition());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.restorePosition(Audio123695.getSavedPosition());
                Audio123695.getSavedPosition();
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio123695.getSavedPosition();
            if (this.activity.needsSync) {
                Audio123695.syncCacheState(this.activity);
                Audio123695.refreshPlaylistView(this.activity);
            }
        }
        Audio123695.onBindingComplete(this.activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.bindingActive = false;
    }
}

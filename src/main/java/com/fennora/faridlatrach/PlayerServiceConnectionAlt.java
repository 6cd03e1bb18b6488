/*
 * Binds the activity to the player service. On connect, it saves the service, updates progress,
 * starts progressTicker if the player is paused, and makes the activity and service agree on a
 * playlist. On disconnect, only the connected flag is reset.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio123819 activity;

    PlayerServiceConnectionAlt(Audio123819 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.connected = true;
        activity.updateProgress();
        // progressTicker is started only when the player is paused at the moment of connection.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTicker.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // The activity's playlist is handed to the service when the service has none or an
            // empty one. A matching service playlist is adopted instead. A playlist that does not
            // match leaves both unchanged, with no refresh or auto-play.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123819.enabledFlag);
            } else if (activity.playlist.matches(servicePlaylist)) {
                // After this, the activity and its adapter use the service's own Playlist
                // instance.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio123819.enabledFlag);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The pending first selection plays track 0 once, and clearing the flag keeps a
            // reconnect from playing it again.
            if (activity.pendingInitialSelection) {
                activity.playTrack(0);
                activity.pendingInitialSelection = false;
            }
        }
        // The shuffle and repeat indicators are updated whether or not a playlist exists.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // The disconnect only resets connected and leaves the audioService reference in place.
        activity.connected = false;
    }
}

package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the activity's playlist with the one the
 * service holds.
 */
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
        Audio123819.refreshPlaybackUi();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio123819.handlePausedService(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setListPosition(Audio123819.getListPosition());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // A matching service playlist wins: the activity and its adapter switch to the
                // service's instance.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setListPosition(Audio123819.getListPosition());
                Audio123819.getListPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio123819.getListPosition();
            // Initial selection waits until the service is bound, whichever playlist branch ran.
            if (activity.pendingInitialSelection) {
                Audio123819.loadInitialPlaylist(activity);
                Audio123819.selectInitialTrack(activity);
            }
        }
        Audio123819.refreshAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        activity.connected = false;
    }
}

/*
 * When the AudioService connects, this stores it in Audio123833, refreshes the seek bar and
 * reconciles the activity's playlist with the service's. An empty service playlist is filled from
 * the activity, and a matching one replaces the activity's own and the adapter's. Afterwards it
 * may start track 0 and then redraws the shuffle and repeat indicators. Disconnecting only clears
 * serviceConnected.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the AudioService.
 * Binds to the service, restores playlist state, and triggers player control refresh.
 */
final class PlayerServiceConnection22 implements ServiceConnection {
    final Audio123833 audio;

    PlayerServiceConnection22(Audio123833 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // A service found paused gets the blinking current time as soon as the activity binds.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.refreshTimer.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist currentServicePlaylist = audio.audioService.getPlaylist();
            if (currentServicePlaylist == null || currentServicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                service.setAutoPlay(Audio123833.initialFlag);
            } else if (audio.playlist.matches(currentServicePlaylist)) {
                audio.playlist = currentServicePlaylist;
                audio.audioService.refresh();
                AudioService service = audio.audioService;
                service.setAutoPlay(Audio123833.initialFlag);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentServicePlaylist);
                }
            }

            if (audio.needsListRefresh) {
                audio.playTrack(0);
                audio.needsListRefresh = false;
            }
        }

        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
    }
}

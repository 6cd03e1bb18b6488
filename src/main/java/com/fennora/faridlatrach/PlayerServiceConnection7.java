/*
 * Connects the activity to the player service. On connect it stores the service, refreshes the
 * seek bar, starts the time blink when paused, and reconciles the playlist between activity and
 * service before updating the mode indicators. On disconnect only the bound flag is cleared.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder iBinder) {
        audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A missing or empty service playlist is given the activity's list and the autoplay
            // flag.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123842.autoPlay);
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123842.autoPlay);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }
            // A pending list refresh starts playback at index 0 once, then the flag is cleared so
            // that a reconnect does not restart it.
            if (audio.needsListRefresh) {
                audio.playTrack(0);
                audio.needsListRefresh = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.serviceBound = false;
    }

    final Audio123842 audio;

    PlayerServiceConnection7(final Audio123842 audio)
    {
        super();
        this.audio = audio;
    }
}

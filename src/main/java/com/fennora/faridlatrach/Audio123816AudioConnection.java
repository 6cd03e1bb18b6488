package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio123816's connection to AudioService: takes the service, shows its state and reconciles the
 * service's playlist with the activity's.
 */
final class Audio123816AudioConnection implements ServiceConnection {

    final Audio123816 audio;

    Audio123816AudioConnection(Audio123816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A service without a playlist (or with an empty one) takes the activity's. A service
            // that holds the same playlist keeps its copy, and the activity and the list adopt it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123816.firstRun);
            } else if (audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123816.firstRun);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending start plays the first track only after the playlists are reconciled.
            if (audio.playlistLoadPending) {
                audio.playTrack(0);
                audio.playlistLoadPending = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

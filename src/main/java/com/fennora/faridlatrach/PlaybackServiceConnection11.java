package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, gives the service the activity's playlist or adopts the service's, then refreshes the
 * controls.
 */
final class PlaybackServiceConnection11 implements ServiceConnection {
    PlaybackServiceConnection11(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder wrapping an AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio123724.refreshPlayerUi();
        
        PlayerState state = audio.audioService.getState();
        // A paused service has its state restored in the activity before playlists are compared.
        if (state == PlayerState.Paused) {
            Audio123724.restorePausedState(audio);
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's and starts
            // playing.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.play();
                audio.audioService.setPlaybackMode(Audio123724.getSavedPosition());
            } else if (audio.playlist.isDifferentFrom(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.play();
                audio.audioService.setPlaybackMode(Audio123724.getSavedPosition());
                Audio123724.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            Audio123724.getSavedPosition();
            // Extra playlist sync runs only when needsSync is set.
            if (audio.needsSync) {
                Audio123724.refreshPlaylistState(audio);
                Audio123724.updatePlaylistUi(audio);
            }
        }
        
        Audio123724.updateControls(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }

    final Audio123724 audio;
}

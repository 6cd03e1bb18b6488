package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service, then brings its playlist and the activity's playlist into line.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final Audio123834 audio;

    AudioServiceConnection6(Audio123834 activity) {
        audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder servicez) {
        audio.audioService = (AudioService) ((ServiceBinder) servicez).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // A paused service gets the blinking current time right after binding.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.refreshTimer.start();
        }
        if (audio.playlist != null
                && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            boolean hasPlaylistInService = servicePlaylist != null
                    && servicePlaylist.size() != 0;
            // A service that already holds a non-empty playlist keeps it. The activity adopts that
            // playlist only if it is the same one; a different playlist is left as it is.
            if (hasPlaylistInService) {
                if (audio.playlist.matches(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio123834
                            .initialFlag);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced with the activity's playlist.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123834.initialFlag);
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
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceConnected = false;
    }
}

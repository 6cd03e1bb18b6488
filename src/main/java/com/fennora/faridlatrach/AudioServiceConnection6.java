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
        Audio123834.refreshControls();
        // A paused service is shown as paused right after binding.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio123834.showPausedState(audio);
        }
        if (audio.playlist != null
                && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            boolean hasPlaylistInService = servicePlaylist != null
                    && servicePlaylist.size() != 0;
            // A service that already holds a non-empty playlist keeps it. The activity adopts that
            // playlist and resumes from the saved position only if it is the same one; a different
            // playlist is left as it is.
            if (hasPlaylistInService) {
                if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.prepare();
                    audio.audioService.play(Audio123834
                            .getSavedPosition());
                    Audio123834.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.updatePlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced with the activity's playlist,
                // which plays from the saved position.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.play(Audio123834.getSavedPosition());
            }
            Audio123834.getSavedPosition();
            if (audio.needsListRefresh) {
                Audio123834.reloadPlaylistState(audio);
                Audio123834.refreshListView(audio);
            }
        }
        Audio123834.updateConnectionState(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceConnected = false;
    }
}

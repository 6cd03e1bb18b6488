/*
 * Connects the secondary activity to the playback service. On connect it stores the service,
 * updates the seek bar and starts time blinking when playback is paused. It then either adopts a
 * matching non-empty service playlist or gives the activity's playlist to an empty service, in
 * both cases refreshing and setting autoplay from sAutoPlayEnabled. A pending flag then triggers
 * playFirstTrack, and mode indicators are updated last. Disconnect clears only the bound flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlaybackServiceConnection implements ServiceConnection {

    SecondaryPlaybackServiceConnection(Audio123853 audio_fs) {
        this.audio = audio_fs;
    }
    
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        AudioService service = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioService = service;
        audio.serviceBound = true;
        audio.updateSeekBar();

        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio123853.startTimeBlinking(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // the service already has a playlist; take over its reference
                if (audio.playlist.matches(servicePlaylist)) {
                    // Taking the service's instance lets activity, service and adapter share one
                    // playlist; when the playlists do not match, neither side is changed.
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio123853.sAutoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // the service does not have a playlist yet. We need to set one.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123853.sAutoPlayEnabled);
            }

            // Evaluated whatever branch ran above. The flag is cleared after the first track
            // starts, so a later reconnect does not start it again.
            if (audio.pendingListScroll) {
                Audio123853.playFirstTrack(audio);
                Audio123853.clearPendingListScroll(audio);
            }

        }

        Audio123853.updateModeIndicators(audio);
    }


    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }


    private final Audio123853 audio;

}

/*
 * Runs when the playback service connects. It stores the service, updates the seek bar and starts
 * the ticker if playback is paused. It then reconciles the activity's playlist with the service's
 * and plays track 0 if a sync was requested. Disconnecting only clears serviceBound.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection11 implements ServiceConnection {
    PlaybackServiceConnection11(Audio123724 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        
        PlayerState state = audio.audioService.getState();
        // A paused service has its current time blink before playlists are compared.
        if (state == PlayerState.Paused) {
            audio.startTicker();
        }
        
        // With no activity playlist, the reconcile and needsSync steps are skipped, but the mode
        // indicators still update.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                // Auto-play follows the static initialRun flag.
                audio.audioService.setAutoPlay(Audio123724.initialRun);
            } else if (audio.playlist.matches(servicePlaylist)) {
                // On a match, the activity adopts the service's playlist object and hands it to
                // the adapter, so both share one instance. A non-empty service playlist that does
                // not match is left alone.
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio123724.initialRun);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            if (audio.needsSync) {
                audio.playTrack(0);
                // Cleared after the call, so one request plays track 0 only once.
                audio.needsSync = false;
            }
        }
        
        // Runs on every connect, whichever branch was taken.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }

    final Audio123724 audio;
}

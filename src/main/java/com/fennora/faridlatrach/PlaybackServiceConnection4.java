/*
 * Connects the activity to the playback service once bound. On connect it stores the service,
 * refreshes the seek bar and starts the time blink if playback is paused. It then reconciles
 * playlists, adopting the service's playlist when it matches or handing the activity's own
 * playlist to an empty service. After that it plays the first track if a first play was pending
 * and updates the mode indicators. On disconnect only the bound flag is cleared.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {

    PlaybackServiceConnection4(Audio123852 audio_fs) {
        this.audio = audio_fs;      
    }
    
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        AudioService service = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioService = service;
        audio.serviceBound = true;
        audio.refreshSeekBar();
        
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // the service already has a playlist; take over its reference
                if (audio.playlist.matches(servicePlaylist)) {
                    // Adopting the service's object leaves activity, service and adapter sharing
                    // one playlist. A non-matching service playlist is left alone, and the
                    // activity keeps its own.
                    audio.playlist = servicePlaylist; 
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio123852.sFirstLaunch);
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
                audio.audioService.setAutoPlay(Audio123852.sFirstLaunch);
            }

            // Checked whatever the reconcile outcome, so a pending first play starts at index 0;
            // clearing the flag keeps it from repeating on a later connect.
            if (audio.initialPlayPending) {
                audio.playTrackAt(0);
                audio.initialPlayPending = false;
            }

        }
        
        audio.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }
    

          private final Audio123852 audio;

}

/*
 * Connects Audio123699 to the AudioService. On connect it stores the service, refreshes the seek
 * bar, starts the time blink if paused, reconciles the activity's playlist with the service's, and
 * updates mode indicators. On disconnect only the flag drops.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection12 implements ServiceConnection {

    final Audio123699 activity;

    PlayerServiceConnection12(Audio123699 audio) {
        this.activity = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.serviceConnected = true;
    	activity.updateSeekBar();
    	// A paused player makes the time display blink.
    	if (activity.audioService.getState() == PlayerState.Paused){
            activity.startTimeBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();
            // An empty service takes this playlist.
            if (service_playlist == null || service_playlist.size() == 0) {
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.refresh();
            	activity.audioService.setAutoPlay(Audio123699.firstRun);
            } else if (activity.playlist.matches(service_playlist)) {
            	activity.playlist = service_playlist;
            	activity.audioService.refresh();
            	activity.audioService.setAutoPlay(Audio123699.firstRun);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null){
                    adapter.setPlaylist(service_playlist);
                }
            }
            // restorePending is consumed only here, so it waits for a connect with a non-null
            // playlist, then starts track 0.
            if (activity.restorePending) {
            	activity.playTrack(0);
            	activity.restorePending = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	activity.serviceConnected = false;
    }
}

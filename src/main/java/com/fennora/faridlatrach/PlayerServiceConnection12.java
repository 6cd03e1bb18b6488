package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio123699 to its playback service and makes the two agree on one playlist.
 */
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
    	Audio123699.refreshProgress();
    	if (activity.audioService.getState() == PlayerState.Paused){
            Audio123699.refreshPausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();
            // An empty service takes this playlist and starts playing.
            if (service_playlist == null || service_playlist.size() == 0) {
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.play();
            	activity.audioService.setPlaybackMode(Audio123699.getRepeatOption());
            } else if (activity.playlist.differsFrom(service_playlist)) {
            	activity.playlist = service_playlist;
            	activity.audioService.play();
            	activity.audioService.setPlaybackMode(Audio123699.getRepeatOption());
                Audio123699.getRepeatOption();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null){
                    adapter.setPlaylist(service_playlist);
                }
            }
            Audio123699.getRepeatOption();
            // A pending restore runs only after the playlist is settled, so it resumes the right
            // track.
            if (activity.restorePending) {
            	Audio123699.restoreTrackState(activity);
            	Audio123699.startPlayback(activity);
            }
        }
        Audio123699.updateControls(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	// Only the flag changes here; audioService keeps its last reference.
    	activity.serviceConnected = false;
    }
}

/*
 * Binds an Audio123722 to the AudioService: a connect stores the service, updates the seek bar,
 * blinks the time when paused, then reconciles playlists. A non-empty service playlist that
 * matches the activity's replaces it; an empty or absent one is replaced by the activity's.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnectionPrimary implements ServiceConnection {
	final Audio123722 activity;
	
	PlayerConnectionPrimary(Audio123722 activity){
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		
		ServiceBinder b;
		Playlist svcPlLst;
		PlaylistAdapter adapter;
		
		b = (ServiceBinder) service;
		activity.audioService = (AudioService) b.getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		// A paused player has its current time blink on reconnect.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.blinkCurrentTime();
		}
		
		
		// A null activity playlist skips both the reconciling and the pending start of track 0.
		if (activity.playlist != null && activity.audioService != null) {
			svcPlLst = activity.audioService.getPlaylist();
			if (svcPlLst != null && svcPlLst.size() != 0) {
				// A non-matching service playlist is left in place and the activity keeps its own,
				// but repeat mode and the sync step below still run.
				if (activity.playlist.matches(svcPlLst)) { 
					activity.playlist = svcPlLst;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(Audio123722.sShowInfoEnabled);
					activity.getRepeatMode();
					
					adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlLst);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123722.sShowInfoEnabled);
			}
			activity.getRepeatMode();
			// Track 0 is started once, after the service has a playlist, and the flag is cleared
			// so a later reconnect does not restart it.
			if (activity.playlistNeedsSync) {
				activity.playTrack(0);
				activity.playlistNeedsSync = false;
			}
		}
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}

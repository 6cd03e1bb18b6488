/*
 * Binds an Audio123723 to the AudioService: a connect stores the service, updates the seek bar,
 * starts the time blinking when paused, then reconciles playlists. A non-empty service playlist
 * that matches the activity's replaces it; an empty or absent one is replaced by the activity's.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnectionSecondary implements ServiceConnection {
	final Audio123723 activity;
	
	PlayerConnectionSecondary(Audio123723 activity){
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		
		ServiceBinder b;
		Playlist svcPlLst;
		PlaylistAdapter adapter;
		
		b = (ServiceBinder) service;
		activity.audioService = (AudioService) b.getService();
		activity.isBound = true;
		
		activity.updateSeekBar();
		
		// A paused player has its current time blink on reconnect.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio123723.startTimeBlinking(activity);
		}
		
		
		// A null activity playlist skips both the reconciling and the pending start of track 0.
		if (activity.playlist != null && activity.audioService != null) {
			svcPlLst = activity.audioService.getPlaylist();
			if (svcPlLst != null && svcPlLst.size() != 0) {
				// A non-matching service playlist is left in place and the activity keeps its own,
				// but repeat mode and the needsRefresh step below still run.
				if (activity.playlist.matches(svcPlLst)) { 
					activity.playlist = svcPlLst;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(Audio123723.trackInfoColorCacheValid);
					activity.getRepeatMode();
					
					adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlLst);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio123723.trackInfoColorCacheValid);
			}
			activity.getRepeatMode();
			// Track 0 is started once, after the service has a playlist, and needsRefresh is
			// cleared so a later reconnect does not restart it.
			if (activity.needsRefresh) {
				activity.playTrack(0);
				activity.needsRefresh = false;
			}
		}
		Audio123723.updateIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.isBound = false;
	}
}

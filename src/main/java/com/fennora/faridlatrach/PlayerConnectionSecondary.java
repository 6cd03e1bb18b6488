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

		activity.showExpandingProgress();
		
		// A paused player has its playback state saved on reconnect.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.savePlaybackState();
		}
		
		
		if (activity.playlist != null && activity.audioService != null) {
			svcPlLst = activity.audioService.getPlaylist();
			if (svcPlLst != null && svcPlLst.size() != 0) {
				if (activity.playlist.differsFrom(svcPlLst)) { 
					activity.playlist = svcPlLst;
					activity.audioService.start();
					activity.audioService.setRepeatMode(activity.getRepeatMode());
					activity.getRepeatMode();
					
					adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlLst);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.start();
				activity.audioService.setRepeatMode(activity.getRepeatMode());
			}
			activity.getRepeatMode();
			// The pending refresh runs only after the service holds a playlist.
			if (activity.needsRefresh) {
				activity.applyPlaylistSync();
				activity.scheduleRefresh();
			}
		}
		// Runs even when the activity has no playlist.
		activity.updateConnectionState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its reference.
		activity.isBound = false;
	}
}

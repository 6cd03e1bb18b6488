package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio123804 audio;
	
	AudioServiceConnection(Audio123804 audio) {
		this.audio = audio;
	}
	
	@Override 
	public final void onServiceConnected(ComponentName className, IBinder service) {

		// The binder must be a ServiceBinder holding an AudioService, otherwise these casts throw.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.bound = true;

		audio.updateSeekBar();

		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.pauseProgressTicker();
		}

		if (audio.playlist != null && audio.audioService != null) {
			final Playlist fromService = audio.audioService.getPlaylist();

			// An empty or missing service playlist is replaced by ours. Otherwise the service's
			// playlist replaces ours when it is the same playlist, and the adapter is switched to it.
			if (fromService == null || fromService.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();           
				audio.audioService.setAutoPlay(Audio123804.enabledFlag);
			} else {
				// Take over the service's copy of our playlist
				if (audio.playlist.matches(fromService)) {
					audio.playlist = fromService;                      

					audio.audioService.refresh();           
					audio.audioService.setAutoPlay(Audio123804.enabledFlag);

					final PlaylistAdapter adapter = 
						(PlaylistAdapter) audio.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(fromService);
					}
				}
			}

			// The first track plays, and the flag is cleared, only when needsRefresh is set and a
			// playlist exists.
			if (audio.needsRefresh) {                
				audio.playTrack(0);
				audio.needsRefresh = false;
			}
		}

		// Runs whether or not a playlist exists.
		audio.updateModeIndicators();
	}

	@Override 
	public final void onServiceDisconnected(ComponentName className) {
		// Only bound is cleared. audioService still holds its last reference.
		audio.bound = false;      
	}
}

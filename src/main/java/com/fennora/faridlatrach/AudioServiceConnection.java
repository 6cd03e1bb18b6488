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

		Audio123804.access$4000();

		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio123804.access$6800(audio);            
		}

		if (audio.playlist != null && audio.audioService != null) {
			final Playlist fromService = audio.audioService.getPlaylist();

			// An empty or missing service playlist is replaced by ours. Otherwise the service's
			// playlist replaces ours when they differ, and the adapter is switched to it.
			if (fromService == null || fromService.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();           
				audio.audioService.setPlayOptions(Audio123804.access$4800());
			} else {
				// Take over the service's playlist when it differs from ours
				if (audio.playlist.differsFrom(fromService)) {                  
					audio.playlist = fromService;                      

					audio.audioService.notifyPlaylistChanged();           
					audio.audioService.setPlayOptions(
							Audio123804.access$4800());                        

					Audio123804.access$4800();

					final PlaylistAdapter adapter = 
						(PlaylistAdapter) audio.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(fromService);
					}
				}
			}

			Audio123804.access$4800();

			// access$7600 then access$7700 run only when needsRefresh is set and a playlist
			// exists.
			if (audio.needsRefresh) {                
				Audio123804.access$7600(audio);
				Audio123804.access$7700(audio);                    
			}
		}

		// Runs whether or not a playlist exists.
		Audio123804.access$7100(audio);
	}

	@Override 
	public final void onServiceDisconnected(ComponentName className) {
		// Only bound is cleared. audioService still holds its last reference.
		audio.bound = false;      
	}
}

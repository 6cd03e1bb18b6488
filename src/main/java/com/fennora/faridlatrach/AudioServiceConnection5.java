/*
 * Connects an Audio123830 screen to its AudioService. On connect, it stores the service, marks it
 * bound, updates the seek bar and progress timer, reconciles the two playlists, and refreshes the
 * shuffle and repeat indicators; on disconnect, it only clears the bound flag.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection handler.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Audio123830 audio;

    AudioServiceConnection5(Audio123830 audio) {
        this.audio = audio;
    }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is expected to be a ServiceBinder whose service is an AudioService; any other
		// binder makes these casts throw ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.progressTimer.start();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by the screen's own. A non-empty one
			// that matches is adopted by the screen and its adapter instead, and one that does not
			// match is left as it is on both sides.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio123830.enabled);
			} else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio123830.enabled);
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// Plays the first track and clears listNeedsRestore only when it is set and a
			// playlist exists. The shuffle and repeat indicators are updated in every case.
			if (audio.listNeedsRestore) {
				audio.playTrack(0);
				audio.listNeedsRestore = false;
			}
		}
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}

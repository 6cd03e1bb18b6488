/*
 * Stores AudioService once it is bound, sets serviceBound, updates the seek bar, and starts
 * timeUpdater when the player is paused. It then brings the two playlists into line: it pushes the
 * activity's playlist into an empty service, or adopts the service's when they match. If
 * startPlaybackOnLoad is set, it plays track 0 once. Shuffle and repeat indicators are updated
 * last.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the AudioService.
// Hands the playlist to the service or adopts the service's one,
// and starts playback if startPlaybackOnLoad is set.
final class PlaybackServiceConnection  implements ServiceConnection {
	final Audio123824 audio;

	PlaybackServiceConnection(Audio123824 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.timeUpdater.start();
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by the activity's. A non-empty one
			// that does not match is left alone on both sides.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio123824.sFirstRun);
			} else if (audio.playlist.matches(playlist)) {
				// On a match, the activity takes the service's instance and passes it to the
				// adapter.
				audio.playlist = playlist;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio123824.sFirstRun);
				PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			if (audio.startPlaybackOnLoad) {
				audio.playTrack(0);
				// Cleared after playing, so a later reconnect does not start track 0 again.
				audio.startPlaybackOnLoad = false;
			}
		}
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared, and audioService keeps its reference.
		audio.serviceBound = false;
	}
}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to Audio123824. LOADED and EXPANDED both install the manager's
 * current playlist; only LOADED saves it, since the expand request already asks for a save.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123824 audio;

	public PlaylistManagerReceiver(Audio123824 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Is the player using the old playlist?
			boolean updateService = (audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist)));
			
			// Update the view of the current playlist
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist newPlaylist = Audio123824_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// updateService and the modes were read against the old playlist; they must stay
				// before this swap. The modes are reapplied so the loaded copy cannot override the
				// stored ones.
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);				
				
				// Refresh the track the player's keeping track of, if any
				audio.updateServicePlaylist(audio.playlist);
				
				// Update the view
				audio.refreshList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				
				// Save the new playlist
				audio.savePlaylist();
				
				// Keep the player on this playlist if it was using the old one
				if (updateService) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				
				// Once the service's playlist info is ready, connect the UI
				audio.updateSeekBar();
				if (audio.audioService != null && audio.isPlayingFromPlaylist()) {
					if (audio.audioService.getState() == PlayerState.Paused) {
						if (audio.timeUpdater != null) {
							audio.timeUpdater.start();
						}
					}
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Rebuild the playlist
			audio.expandPlaylist();			
		} else if ("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Is the player using the old playlist?
			boolean updateService = (audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist)));
			
			// Update the view of the current playlist
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist newPlaylist = Audio123824_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);				
				
				// Refresh the track the player's keeping track of, if any
				audio.updateServicePlaylist(audio.playlist);
				
				// Update the view
				audio.refreshList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				
				// Keep the player on this playlist if it was using the old one
				if (updateService) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}

			// Runs even when the manager has no playlist, so the spinner always stops.
			audio.hideRefreshProgress();
		} else if ("com.fennora.faridlatrach.Audio123824.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Stop the progress indicator if expanding failed
			String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING stops the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}

}

/*
 * Applies the playlist manager's result broadcasts to the activity. Loaded and expanded results
 * take the manager's current playlist, reapply the stored repeat and shuffle modes, sync the
 * playlist into the audio service and refresh the list and the indicators. A load also saves the
 * playlist back and refreshes the seek bar, while an expand hides the refresh progress. A failed
 * load starts an expand, and an expand error hides the progress.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123721$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio123721 activity;
	
	public Audio123721$PlaylistManagerReceiver(Audio123721 activity) {
		this.activity = activity;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// This is judged against the old activity playlist, before it is replaced. match ends
			// up false when the service is unbound, or when it holds a playlist that does not
			// match. It stays true when the service has no playlist, so the explicit setPlaylist
			// below never runs with a null service.
			boolean match = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null 
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				match = false;
			}
			
			// retrieve repeat mode and playlist mode before entry is
			// saved to disk
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
		
			Playlist p = Audio123721_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, nothing is updated.
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Adapter needs to be updated to reflect changed play state for individual items
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// update cached playlist also
				activity.savePlaylist();
				if (match) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, the ticker restarts as it would
				// after a Paused broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}			
			}	
		
		} else if ("com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist sends the EXPAND request; its PLAYLIST_EXPANDED or ERROR broadcast is
			// handled in the branches below.
			activity.expandPlaylist();
			
		} else if ("com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean match = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null 
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				match = false;
			}
			
			// retrieve repeat mode and playlist mode before 
			// entry is saved to disk
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
		
			Playlist p = Audio123721_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Adapter needs to be updated to reflect changed play state for individual items
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (match) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.fennora.faridlatrach.Audio123721.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must be a PlaylistStatus name, or valueOf throws; only
				// ERROR_EXPANDING leads to any action.
				PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
				switch (statusValue) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}

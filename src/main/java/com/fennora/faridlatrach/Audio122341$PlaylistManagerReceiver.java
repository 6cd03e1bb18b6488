/*
 * Applies the playlist manager's results to the Audio122341 screen. A loaded or expanded playlist
 * is read from Audio122341_PlaylistManager's shared current playlist rather than from the intent.
 * It replaces the screen's playlist, keeps the screen's repeat and playlist modes, is synced with
 * the service and redrawn, and is handed to the audio service only when the service was on this
 * screen's playlist. A failed load falls back to expanding, and an expansion or its error ends the
 * refresh progress.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122341$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio122341 activity;
	
	public Audio122341$PlaylistManagerReceiver(Audio122341 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This stays true unless the service is missing or holds a different playlist; for
		// example, a service with no playlist still counts as playing and gets the new one.
		boolean isPlaying = true; // Assume that we're playing the service's playlist
		String action = intent.getAction();
		
		if ("com.fennora.faridlatrach.Audio122341.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Because && binds tighter than ||, this reads as "no service, or a service playlist
			// that exists and does not match". So whenever isPlaying stays true, audioService is
			// non-null in the setPlaylist call below.
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				isPlaying = false;
			}
			
			// The modes are read before activity.playlist is replaced, so the new playlist carries
			// them over.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio122341_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playlistMode);

		        Audio122341.syncWithService(this.activity, this.activity.playlist);
		        Audio122341.refreshListFor(this.activity, this.activity.getListView());
		        Audio122341.updateModeIcons(this.activity);
	        	// Only the loaded branch saves, and the expanded branch below does not.
	        	this.activity.savePlaylist();

	            if (isPlaying) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	            }

	        	activity.updatePlaybackControls();

	        	// A paused service on this playlist starts the blinking display.
	        	if (this.activity.audioService != null && this.activity.isCurrentPlaylistActive()
	        			&& this.activity.audioService.getState() == PlayerState.Paused) {
	        		Audio122341.startBlinking(this.activity);
	        	}
			}
		}
		else if ("com.fennora.faridlatrach.Audio122341.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is built by expanding instead.
			activity.expandPlaylist();
		}
		else if ("com.fennora.faridlatrach.Audio122341.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
				isPlaying = false;
			}
			
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio122341_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playlistMode);

		        Audio122341.syncWithService(this.activity, this.activity.playlist);
		        Audio122341.refreshListFor(this.activity, this.activity.getListView());
		        Audio122341.updateModeIcons(this.activity);

	            if (isPlaying) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	            }

			}
			
			// The refresh progress ends even when no playlist came back.
			this.activity.hideRefreshProgress();
		}
		else if (!"com.fennora.faridlatrach.Audio122341.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fennora.faridlatrach.Audio122341.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extra = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (extra != null) {
				// valueOf throws on a name that is not a PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				
				switch (status) {
				// Only ERROR_EXPANDING hides the refresh progress, and other statuses,
				// CANCELLED_EXPANDING included, leave it showing.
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

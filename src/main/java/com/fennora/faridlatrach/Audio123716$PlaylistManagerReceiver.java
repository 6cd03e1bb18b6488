/*
 * Reacts to the playlist manager service's broadcasts for the activity. After a load or expansion
 * it takes the playlist the manager holds in its static current slot and reapplies the shuffle and
 * repeat modes from preferences. It then syncs the list with the audio service, rebinds the list
 * view and refreshes the indicators. A failed load falls back to expanding the playlist from
 * resources, and an expansion error stops the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123716$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123716 activity;
	
	public Audio123716$PlaylistManagerReceiver(Audio123716 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123716 activity = this.activity;
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no playlist yet, or holds one matching the activity's
			// playlist before it is replaced below. Only then is the service switched to the newly
			// loaded list.
			boolean isPlaying = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist)) {
					isPlaying = true;
				}
			}

			// Modes come from shared preferences rather than from the loaded playlist, so the
			// user's saved choices override whatever the loaded list carries.
			RepeatMode state = activity.getRepeatMode();
			PlaylistMode mode = activity.getShuffleMode();

			Playlist playlist = Audio123716_PlaylistManager.getCurrentPlaylist();
			// A null current playlist skips every update and leaves the activity's existing list
			// in place.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(state);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// After a load the playlist, now carrying the current modes, is written back
				// through a save request.
				activity.savePlaylistFile();
				if (isPlaying) {
					/* Point the service at the loaded playlist. */
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						PlayerState playerState = activity.audioService.getState();
						// When the service is paused on this playlist, the ticker is started so
						// the time label blinks to show the paused state.
						if (playerState == PlayerState.Paused) {
							// Make sure that blinker is running if paused
							if (activity.progressTicker != null) {
								activity.progressTicker.start();
							}
						}
					}
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load rebuilds the list from the bundled track arrays; that request later
			// answers with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist)) {
					isPlaying = true;
				}
			}

			RepeatMode state = activity.getRepeatMode();
			PlaylistMode mode = activity.getShuffleMode();

			Playlist playlist = Audio123716_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(state);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				if (isPlaying) {
					/* Point the service at the expanded playlist. */
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden whether or not a playlist was obtained, so an expansion never leaves the
			// spinner running.
			activity.hideRefreshSpinner();
		} else if ("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.fennora.faridlatrach.Audio123716.PlaylistManager.broadcast.ERROR".equals(action)) {
			 String statusName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			 if (statusName != null) {
				 // valueOf throws on an unrecognised status name. Only ERROR_EXPANDING needs a
				 // reaction: it stops the spinner that expandPlaylist started.
				 PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				 switch(status) {
				 case ERROR_EXPANDING:
					 activity.hideRefreshSpinner();
					 break;
				 default:
					 break;
				 }
			 }
		}
	}
}

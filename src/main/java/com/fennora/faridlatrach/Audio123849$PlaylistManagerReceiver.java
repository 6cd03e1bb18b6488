/*
 * Receives results from the playlist manager service and installs them in the activity. A loaded
 * or expanded playlist replaces the activity's list, takes the repeat and shuffle modes stored in
 * preferences, is synced with the audio service and is shown in the list. A load that found
 * nothing triggers an expansion, and an expansion error hides the progress indicator. The manager
 * hands the playlist over through its static current-playlist slot, not through the intent.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123849$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123849 activity;

	public Audio123849$PlaylistManagerReceiver(Audio123849 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only if the service exists and has either no playlist or one matching the
		// activity's playlist before the swap. A true value therefore also guarantees that
		// audioService is non-null where it is used below.
		boolean serviceActive = true;
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null) && !(activity.audioService
								.getPlaylist().matches(activity.playlist)))) {
				serviceActive = false;
			}
			// Modes are read from preferences before the swap so the new playlist carries the
			// user's current choices.
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity
					.getPlaylistMode();
			Playlist newPlaylist = Audio123849_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist
						.setRepeatMode(playlistRepeatMode);
				activity.playlist
						.setPlaylistMode(playlistMode);
				// The sync keeps the service's current track selected in the new list; the
				// explicit setPlaylist below runs only when the service had no list or was already
				// on this one.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				// Only the loaded path writes the playlist back; the expanded path relies on the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();
				if (serviceActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					// If the service is paused on this list, the ticker is restarted, as a Paused
					// broadcast would do.
					if (activity.isPlayingCurrentPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			}
		} else if
				("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
						.equals(action)) {
			// With no stored playlist, the list is built from the resource arrays instead, and the
			// progress indicator stays up until the expanded or error branch below hides it.
			activity.expandPlaylist();
		} else if
				("com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
						.equals(action)) {
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null) && !(activity.audioService
								.getPlaylist().matches(activity.playlist)))) {
				serviceActive = false;
			}
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity
					.getPlaylistMode();

			Playlist newPlaylist = Audio123849_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist
						.setRepeatMode(playlistRepeatMode);
				activity.playlist
						.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				if (serviceActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when no playlist came back, so the spinner stops once the expansion
			// reports back.
			activity.hideProgressIndicator();
		} else if (!"com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.fennora.faridlatrach.Audio123849.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			String playlistStatusString = intent
					.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (playlistStatusString != null) {
				// valueOf throws IllegalArgumentException for an unknown status name; only
				// ERROR_EXPANDING has an effect, and other statuses are ignored.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(playlistStatusString);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;

				default:
					break;
				}
			}
		}
	}
}

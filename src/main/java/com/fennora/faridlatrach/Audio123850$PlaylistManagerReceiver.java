/*
 * Applies the playlist manager's results to the Audio123850 screen. On LOADED or EXPANDED it takes
 * the manager's current playlist and gives it the repeat and shuffle modes from preferences. It
 * then hands the playlist to the service, rebinds the list and redraws the indicators. LOADED also
 * saves the playlist and resumes the paused-time blink. NOT_LOADED falls back to expanding the
 * playlist from the bundled resources. An ERROR_EXPANDING status only hides the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that listens for and responds to messages from the
 * PlaylistManager.
 */
public class Audio123850$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123850 activity;

	public Audio123850$PlaylistManagerReceiver(Audio123850 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		final Audio123850 activity = this.activity;

		if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			/* Whether the service should be handed the new playlist. */
			boolean updateService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));

			// updateService is computed before activity.playlist is replaced, since it compares
			// the service's playlist with the old one. The modes come from shared preferences, so
			// the user's current choice overrides what the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio123850_PlaylistManager.getCurrentPlaylist();
			// A null playlist leaves the screen and the service untouched.
			if (newPlaylist != null) {

				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist
						.setPlaylistMode(shuffleMode);
				// Keeps the service's current track when the service already held an equivalent
				// list.
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the load path saves here; the expand request asks the manager to save after
				// expanding.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackControls();
				// Restarts the paused-time blink, as a Paused state broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		}

		else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expanding shows the refresh spinner, which the EXPANDED and ERROR_EXPANDING branches
			// hide.
			activity.expandPlaylist();
		}

		else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			/* Whether the service should be handed the new playlist. */
			boolean updateService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio123850_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist
						.setPlaylistMode(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when no playlist arrived, so the spinner never stays up.
			activity.hideRefreshProgress();
		}

		else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do here
		} else if ("com.fennora.faridlatrach.Audio123850.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Enum.valueOf throws on an unknown status name. Statuses other than
				// ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING :
						activity.hideRefreshProgress();
						break;
				}
			}
		}

	}
}

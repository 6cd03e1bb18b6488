/*
 * Handles the playlist manager service's broadcasts for this screen. A loaded or expanded playlist
 * replaces the activity's playlist, takes the repeat and shuffle modes kept in preferences, is
 * synced into the audio service and redraws the list and the mode indicators. A load also saves
 * the playlist, refreshes the player controls and restarts the blink if the service is paused. A
 * failed load starts an expansion. An expansion, or an expansion error, clears the refresh
 * spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts sent by the playlist manager service.
 */
public class Audio123825$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The screen whose playlist, service reference and views the handlers below update.
	 */
	final Audio123825 activity;
	
	public Audio123825$PlaylistManagerReceiver(Audio123825 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.fennora.faridlatrach.Audio123825.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before the playlist is replaced. A service holding no playlist counts as
			// playing from this screen, so it is handed the new playlist below; a service on some
			// other playlist is left alone.
			boolean playlistWasPlaying = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().matches(activity.playlist));

			// remember playlist mode
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistPlaylistMode = activity.getPlaylistMode();

			// The manager hands its result over through a static current playlist; a null result
			// leaves the screen's playlist, list and service unchanged.
			Playlist aPlaylist = Audio123825_PlaylistManager.getCurrentPlaylist();

			if (aPlaylist != null) {
				activity.playlist = aPlaylist;
				// The modes stored in the loaded playlist are overwritten with the preference
				// values read above, so the user's choices win over the file.
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistPlaylistMode);

				// Carries the service's current track index and player state into the new playlist
				// before anything is redrawn.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// save the playlist to JSON
				activity.savePlaylist();

				// Handed over again after the sync so the service ends up holding the new playlist
				// whenever it was playing from the old one.
				if (playlistWasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Called after the service has the new playlist, so the seek bar is enabled only
				// when the new playlist matches.
				activity.refreshPlayerUi();

				// refreshPlayerUi() does not start the blink, so a paused service on this playlist
				// has it restarted here.
				if ((activity.audioService != null) && activity.isPlayingFromPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.blinkTicker != null) {
							activity.blinkTicker.start();
						}
					}
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, it is rebuilt from the resource arrays;
			// expandPlaylist() also shows the progress spinner.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123825.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same capture and replacement as the load branch, without saving or refreshing the
			// player controls.
			boolean playlistWasPlaying = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().matches(activity.playlist));

			// remember playlist mode
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistPlaylistMode = activity.getPlaylistMode();

			Playlist aPlaylist = Audio123825_PlaylistManager.getCurrentPlaylist();

			if (aPlaylist != null) {
				activity.playlist = aPlaylist;
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playlistWasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when the manager returned no playlist, so the spinner started by
			// expandPlaylist() is stopped either way.
			activity.hideProgress();
		} else if ("com.fennora.faridlatrach.Audio123825.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.fennora.faridlatrach.Audio123825.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for an unknown status name; only an
				// expansion error stops the spinner, other statuses are ignored.
				PlaylistStatus value = PlaylistStatus.valueOf(status);
				switch (value) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

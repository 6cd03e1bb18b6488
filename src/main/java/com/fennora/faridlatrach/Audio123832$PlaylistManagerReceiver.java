package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * applies playlist manager results: a loaded or expanded playlist replaces the activity's
 * playlist, and a failed load falls back to expanding
 */
public class Audio123832$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio123832 activity;

	public Audio123832$PlaylistManagerReceiver(Audio123832 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// if playlist has been loaded, update this instance
		if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// true if the service has no playlist or is playing a copy of this one
			boolean wasPlayingPlaylist = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

			// the modes from the preferences
			RepeatMode repeatMode = activity.getRepeatMode();
			// read before the new playlist is installed, so the stored preferences override the
			// modes held by the loaded file
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// get the loaded playlist
			Playlist newPlaylist = Audio123832_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// assigned mode should be the one from the preferences
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// synchronize the service with the new copy
				activity.synchronizeServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// update the indicators
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// save it asynchronously using the service
				activity.savePlaylist();

				// if we were playing the previous playlist, hand the new one to the service
				if (wasPlayingPlaylist) {
					// wasPlayingPlaylist was computed against the previous playlist, before
					// activity.playlist was replaced
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshPlaybackControls();

				// the current time blinks while paused
				if (activity.audioService != null && activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.timeUpdater != null) {
						activity.timeUpdater.start();
					}
				}
			}
		}

		// if playlist was not loaded, attempt to expand it
		else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// when no saved playlist was loaded, the resources are expanded instead
			activity.expandPlaylist();
		}

		// if playlist has been expanded, update this instance
		else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// true if the service has no playlist or is playing a copy of this one
			boolean wasPlayingPlaylist = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

			// the modes from the preferences
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// get the expanded playlist
			Playlist newPlaylist = Audio123832_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// assigned mode should be the one from the preferences
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// synchronize the service with the new copy
				activity.synchronizeServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// update the indicators
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// if we were playing the previous playlist, hand the new one to the service
				if (wasPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// hidden even when the manager returned no playlist
			activity.hideProgressIndicator();
		}

		// if a playlist was saved
		else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		}

		// if the playlist manager encountered an error
		else if ("com.fennora.faridlatrach.Audio123832.PlaylistManager.broadcast.ERROR".equals(action)) {
			// get the status
			String statusCode = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

			// if the status code was specified
			if (statusCode != null) {
				// parse the code and react accordingly
				PlaylistStatus status = PlaylistStatus.valueOf(statusCode);

				// valueOf throws for an unknown status name; only ERROR_EXPANDING changes the UI
				switch (status) {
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

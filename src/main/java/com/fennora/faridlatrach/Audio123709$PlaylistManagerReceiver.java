/*
 * Reacts to broadcasts from Audio123709_PlaylistManager. A loaded or expanded playlist is read
 * from the manager's static current playlist, given the repeat and shuffle modes from preferences,
 * synced with the audio service and shown in the list. A not-loaded result starts an expansion,
 * and a finished expansion or an ERROR_EXPANDING status hides the refresh spinner. Only the loaded
 * branch also saves the playlist file, refreshes the seek bar and restarts the ticker for a paused
 * service.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123709$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio123709 activity;

public Audio123709$PlaylistManagerReceiver(Audio123709 activity) {
	super();
	this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.fennora.faridlatrach.Audio123709.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		// Evaluated before activity.playlist is replaced: the service gets the new list only if it
		// has none or still holds a list matching the old one, so a different list in the service
		// is left alone.
		boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist)));
		// Modes are read before the swap, so the incoming playlist takes the values getRepeatMode
		// and getPlaylistMode return rather than its own.
		RepeatMode mode = activity.getRepeatMode();
		PlaylistMode shuffleMode = activity.getPlaylistMode();
		Playlist loadedPlaylist = Audio123709_PlaylistManager.getCurrentPlaylist();
		if (loadedPlaylist != null) {
			activity.playlist = loadedPlaylist;
			activity.playlist.setRepeatMode(mode);
			activity.playlist.setPlaylistMode(shuffleMode);
			Audio123709.syncServicePlaylist(activity, activity.playlist);
			Audio123709.showList(activity, activity.getListView());
			Audio123709.updateModeIcons(activity);
			activity.savePlaylistFile();
			if (updateService) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			}
			activity.updateSeekBar();
			if (activity.audioService != null && activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused) {
				Audio123709.startBlinking(activity);
			}
		}
	} else if ("com.fennora.faridlatrach.Audio123709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		// Falls back to expandPlaylist, which rebuilds the list from the track resource arrays and
		// shows the refresh spinner.
		activity.expandPlaylist();
	} else if ("com.fennora.faridlatrach.Audio123709.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
		boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist)));
		RepeatMode mode = activity.getRepeatMode();
		PlaylistMode shuffleMode = activity.getPlaylistMode();
		Playlist loadedPlaylist = Audio123709_PlaylistManager.getCurrentPlaylist();
		if (loadedPlaylist != null) {
			activity.playlist = loadedPlaylist;
			activity.playlist.setRepeatMode(mode);
			activity.playlist.setPlaylistMode(shuffleMode);
			Audio123709.syncServicePlaylist(activity, activity.playlist);
			Audio123709.showList(activity, activity.getListView());
			Audio123709.updateModeIcons(activity);
			if (updateService) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			}
		}

		// Hidden whether or not a playlist came back, so a finished expansion always clears the
		// spinner.
		activity.hideRefreshSpinner();
	} else if (!"com.fennora.faridlatrach.Audio123709.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.fennora.faridlatrach.Audio123709.PlaylistManager.broadcast.ERROR".equals(action)) {
		String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
		if (statusString != null) {
			// valueOf throws for an unknown status name; of all statuses only ERROR_EXPANDING
			// hides the spinner.
			PlaylistStatus status = PlaylistStatus.valueOf(statusString);
			switch (status) {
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

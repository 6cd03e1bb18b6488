package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playlist manager's results. A loaded or expanded playlist replaces the activity's, a
 * missing saved file triggers expansion, and an expansion error hides the spinner.
 */
public class Audio123821$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123821 activity;

	public Audio123821$PlaylistManagerReceiver(Audio123821 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when a service exists and holds no playlist or this same playlist, so the
			// service calls below always have a service.
			boolean restartPlaylist = true;
			// Restart only when the audio service has no playlist or is playing this one.
			if ((null == activity.audioService)
					|| ((null != activity.audioService.getPlaylist())
							&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				restartPlaylist = false;
			}

			// Stored modes are read before the swap and override those in the loaded file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist loadedPlaylist = Audio123821_PlaylistManager.getCurrentPlaylist();
			if (null != loadedPlaylist) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Saved again after the stored modes are applied.
				activity.savePlaylist();

				if (restartPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();
				if ((null != activity.audioService) && activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					if (null != activity.progressTicker) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean restartPlaylist = true;
			// Restart only when the audio service has no playlist or is playing this one.
			if ((null == activity.audioService)
					|| ((null != activity.audioService.getPlaylist())
							&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				restartPlaylist = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist =
					Audio123821_PlaylistManager.getCurrentPlaylist();
			if (null != expandedPlaylist) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (restartPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no expanded playlist is available.
			activity.hideProgress();
		} else if ("com.fennora.faridlatrach.Audio123821.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (null != statusStr) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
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

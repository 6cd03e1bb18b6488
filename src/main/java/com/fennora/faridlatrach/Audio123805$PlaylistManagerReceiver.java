/*
 * Rebuilds the activity's list when the playlist manager service reports a result. LOADED and
 * EXPANDED both take the manager's static current playlist, reapply the stored repeat and shuffle
 * modes, and hand it to the audio service. They then rebind the list adapter and indicators.
 * LOADED also saves the playlist and refreshes the seek bar. NOT_LOADED starts an expansion, whose
 * completion arrives later as EXPANDED. EXPANDED and an ERROR_EXPANDING status both hide the
 * progress action that expandPlaylist shows.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive broadcast notifications from playlist manager service. If the
 * playlist was just loaded or saved or not loaded yet, depending on which
 * action was broadcast, we need to change the UI accordingly.
 */
public class Audio123805$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123805 activity;

	/**
	 * @param baseActivity
	 */
	public Audio123805$PlaylistManagerReceiver(Audio123805 baseActivity) {
		super();
		activity = baseActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the old list. It is true when the service has no playlist or matches
			// the old one. It is false when the service isn't bound, and that also guards the
			// audioService use below.
			boolean isPausedPlaylist = (activity.audioService != null ? (activity.audioService
					.getPlaylist() == null ? true : activity.audioService
					.getPlaylist().matches(activity.playlist))
					: false);
			// Modes come from the shared preferences rather than the loaded file, so the user's
			// latest choice wins over the saved playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist p = Audio123805_PlaylistManager
					.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// savePlaylist gives the playlist to the manager through setCurrentPlaylist. The
				// PLAYLIST_SAVED reply is ignored.
				activity.savePlaylist();
				if (isPausedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// When the service is paused on this playlist, the time text blinks again after
				// the rebind.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinkingTime();
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The result returns to this receiver as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPausedPlaylist = (activity.audioService != null ? (activity.audioService
					.getPlaylist() == null ? true : activity.audioService
					.getPlaylist().matches(activity.playlist))
					: false);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffle = activity.getPlaylistMode();
			Playlist p = Audio123805_PlaylistManager
					.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffle);
				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				if (isPausedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the progress action never stays on.
			activity.hideProgressAction();
		} else if ("com.fennora.faridlatrach.Audio123805.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}

}

/*
 * Reacts to the playlist manager's broadcasts for the audio activity. On LOADED or EXPANDED it
 * takes the manager's current playlist and carries over the activity's repeat and shuffle modes.
 * It then syncs the playlist into the audio service and rebinds the list and mode icons.
 * NOT_LOADED starts an expansion, whose EXPANDED or ERROR_EXPANDING reply later hides the refresh
 * spinner. SAVED broadcasts change nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123718$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123718 activity;

	public Audio123718$PlaylistManagerReceiver(Audio123718 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service
			// with the old list. A service with no playlist yet also counts, so it receives the
			// new one.
			final boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			// These read the stored preferences, so the modes in the loaded file are overwritten
			// with the user's current choice.
			final RepeatMode previousRepeat = activity.getRepeatMode();
			final PlaylistMode previousMode = activity.getPlaylistMode();
			final Playlist currentPlaylist = Audio123718_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, the activity keeps its old playlist and the
			// list is not rebound.
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(previousRepeat);
				activity.playlist.setPlaylistMode(previousMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// Only the loaded path saves again, which writes the preference-based modes back
				// to the playlist file.
				activity.savePlaylist();
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// The timer is restarted here because updateSeekBar does not start it, and a
				// paused service sends no new state broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved file, the playlist is rebuilt from the resource arrays. Its
			// EXPANDED or ERROR reply arrives back in this receiver.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(
							activity.playlist));
			final RepeatMode previousRepeat = activity
					.getRepeatMode();
			final PlaylistMode previousMode = activity
					.getPlaylistMode();
			final Playlist currentPlaylist = Audio123718_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(previousRepeat);
				activity.playlist.setPlaylistMode(previousMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager holds no playlist, so a failed expansion
			// does not leave it spinning.
			activity.hideRefreshSpinner();
		} else if (!"com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fennora.faridlatrach.Audio123718.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			PlaylistStatus status = null;
			if (statusString != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant. A
				// missing status extra is skipped.
				status = PlaylistStatus.valueOf(statusString);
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

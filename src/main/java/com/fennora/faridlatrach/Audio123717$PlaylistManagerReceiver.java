/*
 * Applies playlist manager results to the owning Audio123717 screen. LOADED and EXPANDED take the
 * playlist from Audio123717_PlaylistManager.getCurrentPlaylist() rather than from the intent. They
 * give it the repeat and shuffle modes read before the swap, pass it to the audio service and
 * redraw the list. NOT_LOADED falls back to expandPlaylist. The refresh spinner shown during
 * expansion is hidden on EXPANDED and on an ERROR whose status is ERROR_EXPANDING.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123717$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123717 activity;

	public Audio123717$PlaylistManagerReceiver(Audio123717 playListActivity) {
		activity = playListActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Evaluated before activity.playlist is replaced: true when the service has no
			// playlist or one matching the old list. It also guarantees audioService is non-null
			// for the setPlaylist call below.
			boolean samePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));

			// Gets repeat and shuffle modes from existing playlist
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			// A null playlist leaves the screen as it was.
			Playlist playlistLoaded = Audio123717_PlaylistManager.getCurrentPlaylist();
			if (playlistLoaded != null) {
				activity.playlist = playlistLoaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				// Only this branch saves; for expansion, expandPlaylist sets SAVE_AFTER_EXPANDING
				// on the request instead.
				activity.savePlaylist();

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// updateSeekBar does not start the blink, so a paused service gets it here.
				if (activity.audioService != null && activity.isServicePlayingList()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean samePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));
			// Gets repeat and shuffle modes from existing playlist
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlistLoaded = Audio123717_PlaylistManager.getCurrentPlaylist();
			if (playlistLoaded != null) {
				activity.playlist = playlistLoaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist came back, so the spinner does not stay on.
			activity.hideRefreshProgress();
		} else if (!"com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fennora.faridlatrach.Audio123717.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// An unknown status name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {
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

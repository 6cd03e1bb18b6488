/*
 * Installs the playlist manager's current playlist into the activity when loading or expansion
 * finishes. Loaded and expanded playlists take the stored repeat and shuffle modes, are synced
 * with the bound service, bound to the list and reflected in the indicators; a loaded one is also
 * saved and updates the seek bar. A failed load starts an expansion, whose result comes back later
 * as an expanded or error broadcast. shouldSync is taken before activity.playlist is replaced, so
 * it compares the service against the previous playlist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver listening to broadcasts from the playlist manager.
 */
public class Audio123711$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123711 activity;

	public Audio123711$PlaylistManagerReceiver(Audio123711 activity) {
		this.activity = activity;
	}

	/**
	 * Receive notifications about playlist loading, expansion and errors.
	 *
	 * @param context
	 *            Intent context for this broadcast.
	 * @param intent
	 *            Intent that was received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Hand the new playlist to the service only if it plays no other
		// playlist.
		final boolean shouldSync = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(
						activity.playlist));

		if ("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Stored preference modes replace whatever modes the manager's playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio123711_PlaylistManager.getCurrentPlaylist();

			// Without a current playlist in the manager, the broadcast changes nothing.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// The sync copies the service's index and player state into the new playlist, and
				// hands it over only when the service has no playlist or a matching one.
				activity.syncPlaylistToBoundService(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());

				activity.updateModeIndicators();

				activity.savePlaylist();
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A Paused broadcast that came before this playlist was installed was ignored by
				// the audio receiver, so blinking is started here.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The expansion reports back through PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio123711_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncPlaylistToBoundService(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());

				activity.updateModeIndicators();

				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The progress shown by expandPlaylist ends even when no playlist was produced.
			activity.hideProgressIndicator();
		} else if ("com.fennora.faridlatrach.Audio123711.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);

				switch (status) {
				// Only a failed expansion ends the progress indicator; other statuses are ignored.
				case ERROR_EXPANDING:
					// Show UI indicator that progress is finished
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}

/*
 * Installs the playlist that Audio123803_PlaylistManager built into the activity when its
 * broadcasts arrive. LOADED and EXPANDED both take getCurrentPlaylist(), apply the stored repeat
 * and shuffle modes, hand it to the service and redraw the list. LOADED also saves the playlist
 * and resyncs the seek bar, while EXPANDED ends the progress indicator. NOT_LOADED falls back to
 * expandPlaylist(), whose result comes back here as EXPANDED or as an ERROR carrying
 * ERROR_EXPANDING.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123803$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123803
	    activity;

	public Audio123803$PlaylistManagerReceiver(Audio123803 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean isPlaylistPlaying = false;

			// Checked before the playlist is replaced. The service counts as on this playlist if
			// it has none, or if getPlaylist().matches() matches the old playlist.
			if ((this.activity.audioService != null) &&
					((this.activity.audioService.getPlaylist() == null) ||
							this.activity.audioService.getPlaylist().matches(activity.playlist))) {
				isPlaylistPlaying = true;
			}

			// The modes are read from preferences before the swap and then set on the new object,
			// so the user's current settings replace whatever the loaded playlist carried.
			RepeatMode repeatMode =
					this.activity.getRepeatMode();
			PlaylistMode playlistMode =
					this.activity.getPlaylistMode();

			Playlist newPlaylist =
					Audio123803_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();

				// Saving passes this same object back to the manager through setCurrentPlaylist
				// before the SAVE request starts.
				this.activity.savePlaylist();

				// When the service was on the old playlist, the hand-over is repeated here.
				// updateServicePlaylist can return without touching the service.
				if (isPlaylistPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.updateSeekBar();

				// A service that is already paused on this playlist still gets the progress ticker
				// started, as a Paused state broadcast would do.
				if ((this.activity.audioService != null) &&
						(this.activity.isPlayingPlaylist()) &&
						(this.activity.audioService.getState() ==
								PlayerState.Paused)) {
					this.activity.pauseProgressTicker();
				}
			}
		}
		else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Without a loaded playlist the activity builds one from its resource arrays. The
			// reply comes back to this receiver as PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
		}
		else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaylistPlaying = false;

			if ((this.activity.audioService != null) &&
					((this.activity.audioService.getPlaylist() == null) ||
							this.activity.audioService.getPlaylist().matches(activity.playlist))) {
				isPlaylistPlaying = true;
			}

			RepeatMode repeatMode =
					this.activity.getRepeatMode();
			PlaylistMode playlistMode =
					this.activity.getPlaylistMode();

			Playlist newPlaylist =
					Audio123803_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();

				if (isPlaylistPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// This runs even when getCurrentPlaylist() is null, so the refresh spinner is cleared
			// after every EXPANDED reply.
			this.activity.hideProgressIndicator();
		}
		else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do in this case.
		}
		else if ("com.fennora.faridlatrach.Audio123803.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf needs the STATUS extra to name a PlaylistStatus constant. Only
				// ERROR_EXPANDING changes anything, by clearing the spinner that expandPlaylist
				// showed.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	} // onReceive()

}

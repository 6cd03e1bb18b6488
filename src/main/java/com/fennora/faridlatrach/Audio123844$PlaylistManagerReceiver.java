/*
 * Reacts to the background playlist manager's broadcasts by updating the activity it was built
 * with. A loaded or expanded playlist replaces the activity's playlist, takes the repeat and
 * shuffle modes stored in preferences, is passed to the player service and is redrawn. A playlist
 * that could not be loaded leads to an expansion request. A save result is ignored. An error ends
 * the refresh spinner only when expansion failed.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123844$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio123844 activity;
  
  public Audio123844$PlaylistManagerReceiver(Audio123844 paramAudio123844) {
    this.activity = paramAudio123844;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent) {
    String str = paramIntent.getAction();
    if ("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_LOADED"
			.equals(str)) {
		boolean bool = true;
		if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
				&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist))
			bool = false;
		RepeatMode repeatMode = this.activity.getRepeatMode();
		PlaylistMode playlistMode = this.activity.getShuffleMode();
		Playlist currentPlaylist = Audio123844_PlaylistManager
				.getCurrentPlaylist();
		// The manager hands the result over through a static field, so null means nothing was
		// published and the activity is left as it is.
		if (currentPlaylist != null) {
			this.activity.playlist = currentPlaylist;
			this.activity.playlist.setRepeatMode(repeatMode);
			this.activity.playlist.setPlaylistMode(playlistMode);
			this.activity.syncServicePlaylist(this.activity.playlist);
			this.activity.refreshList(this.activity
					.getListView());
			this.activity.updateModeIndicators();
			// Only the loaded branch saves again and updates the seek bar; the expanded branch
			// below relies on the manager saving after it expands.
			this.activity.savePlaylist();
			if (bool) {
				this.activity.audioService
						.setPlaylist(this.activity.playlist);
				this.activity.audioService.refresh();
			}
			this.activity.updateSeekBar();
			// A paused playback of this same playlist starts the elapsed-time blink again.
			if ((this.activity.audioService != null)
					&& (this.activity.isPlayingPlaylist())
					&& (this.activity.audioService.getState() == PlayerState.Paused)) {
				this.activity.startTimeBlink();
			}
		}

	} else {
		if ("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(str)) {
			// No saved copy could be used, so the playlist is rebuilt from the resource arrays;
			// the result comes back as PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
		} else {
			if ("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str)) {
				boolean bool = true;
				if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
						&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist))
					bool = false;
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlaylistMode playlistMode = this.activity.getShuffleMode();
				Playlist currentPlaylist = Audio123844_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					this.activity.playlist = currentPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					this.activity.updateModeIndicators();
					if (bool) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
				}
				// Called even when no playlist was published, so the spinner that expandPlaylist
				// started always ends here.
				this.activity.hideProgressSpinner();
			} else if (!"com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) {
				if ("com.fennora.faridlatrach.Audio123844.PlaylistManager.broadcast.ERROR".equals(str)) {
					str = paramIntent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
					if (str != null) {
						try {
							// valueOf throws IllegalArgumentException for an unknown status name,
							// and that exception is swallowed. Only ERROR_EXPANDING has an effect;
							// other failures leave the screen as it is.
							switch (PlaylistStatus.valueOf(str)) {
							case ERROR_EXPANDING:
								this.activity.hideProgressSpinner();
								break;
							default:
								break;
							}
						} catch (IllegalArgumentException iae) {
						}
					}
				}
			}
		}
	}
  }
}

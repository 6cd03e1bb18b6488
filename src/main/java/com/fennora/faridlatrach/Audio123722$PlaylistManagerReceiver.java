/*
 * Applies results from Audio123722_PlaylistManager to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the stored repeat and shuffle modes, is synced to the
 * service and redrawn. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner. The new playlist is read from the manager's static current-playlist slot, not from the
 * intent.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123722$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio123722 activity;

    public Audio123722$PlaylistManagerReceiver(Audio123722 audio123722) {
		this.activity = audio123722;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced. It is true when a service
			// exists and its playlist is either null or matches the old local list. Example: a
			// service playing some other list gives false, so that list keeps playing untouched.
			boolean updateService =
				!((this.activity.audioService == null)
						|| ((this.activity.audioService.getPlaylist() != null)
								&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
			RepeatMode newRepeatMode = this.activity.getRepeatMode();
			PlaylistMode newPlaylistMode = this.activity.getPlaylistMode();
			Playlist p =
				Audio123722_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(newRepeatMode);
				this.activity.playlist.setPlaylistMode(newPlaylistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// Only the load path saves again here; after an expansion, saving is requested
				// through the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				this.activity.savePlaylist();
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				this.activity.updateSeekBar();
				// If the service is paused on this list, the time starts blinking again, because
				// updateSeekBar does not do this.
				if ((this.activity.audioService != null)
						&& this.activity.isPlayingPlaylist()
						&& (this.activity.audioService.getState() == PlayerState.Paused)) {
					this.activity.blinkCurrentTime();
				}
			}
		}
		else if ("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
			this.activity.expandPlaylist();
		}
		else if ("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService =
				!((this.activity.audioService == null)
						|| ((this.activity.audioService.getPlaylist() != null)
								&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
			RepeatMode newRepeatMode = this.activity.getRepeatMode();
			PlaylistMode newPlaylistMode = this.activity.getPlaylistMode();
			Playlist p =
				Audio123722_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(newRepeatMode);
				this.activity.playlist.setPlaylistMode(newPlaylistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			this.activity.hideRefreshProgress();
		}
		else if ("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.fennora.faridlatrach.Audio123722.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName =
					intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status =
						PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

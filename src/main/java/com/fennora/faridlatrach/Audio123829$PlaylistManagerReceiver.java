/*
 * Applies the playlist manager's results to the owning activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist and reapply the saved repeat and
 * shuffle modes. They then sync it into the audio service and rebind the list and mode icons. Only
 * the load path also saves the playlist and refreshes the seek bar and pause blink.
 * PLAYLIST_NOT_LOADED falls back to expanding the playlist from resources. The refresh spinner is
 * hidden after any expand result and after an ERROR that carries ERROR_EXPANDING.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio123829$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio123829 activity;

	public Audio123829$PlaylistManagerReceiver(final Audio123829 owner) {
		super();
		activity = owner;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		Playlist playlist;
		RepeatMode repeatMode;
		boolean isCurrent = false;
		if ("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced. It is true when the service has
			// no playlist, or has one matching the old playlist; only then is the service switched
			// to the new object below.
			isCurrent = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			// The modes come from preferences and overwrite whatever the loaded playlist carried,
			// so the user's last choice wins.
			repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			playlist = Audio123829_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity, the service and the list
			// untouched.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist can return early without touching the service. The isCurrent
				// branch below still installs the new playlist when the service was following the
				// old one.
				activity.syncServicePlaylist(activity.playlist);
				final ListView listView = activity.getListView();

				activity.updateListView(listView);
				activity.updateModeIndicators();
				// Writes the loaded playlist back through the manager, which reads it from its
				// static current-playlist slot.
				activity.savePlaylist();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
	        	activity.updateSeekBar();
	        	// When the playlist is reloaded while the service is paused on it, the
	        	// elapsed-time blink is restarted.
	        	if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
	        		if (activity.audioService.getState() == PlayerState.Paused) {
						activity.startTimeBlink();
	        		}
	        	}
			}
		} else if ("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved file to load, the list is rebuilt from the track arrays; its result
			// comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the load path, without saving, the seek bar refresh or the blink.
			isCurrent = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			playlist = Audio123829_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				final ListView listView = activity.getListView();
				activity.updateListView(listView);
				activity.updateModeIndicators();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager had no playlist to hand back.
			activity.hideRefreshProgress();
		} else if ("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.fennora.faridlatrach.Audio123829.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra uses a key prefix without the activity name, unlike the action
			// names.
			String statusName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus; only
				// ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

/*
 * Reacts to broadcasts from Audio123841_PlaylistManager by updating the activity it was built
 * with. A loaded or expanded playlist is taken from the manager's static current playlist, given
 * the user's saved repeat and shuffle modes, synced with the audio service and shown in the list.
 * A failed load starts an expansion instead, and a failed expansion only removes the refresh
 * spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123841$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123841 activity;

	public Audio123841$PlaylistManagerReceiver(Audio123841 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123841.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when a service is bound and its playlist is either null or matches the
			// activity's playlist as it was before this broadcast. In that case the service is
			// given the new playlist below.
			boolean playlistModified = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes are read before the activity's playlist is replaced, so the loaded
			// playlist takes the modes stored in preferences rather than whatever it carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist localPlaylist = Audio123841_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the activity's playlist, list and service as they were.
			if (localPlaylist != null) {
				activity.playlist = localPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only a load is saved back here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (playlistModified) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service that is playing this playlist makes the current time start
				// blinking.
				if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused)
					activity.startTimeBlink();
			}
		}
		else if ("com.fennora.faridlatrach.Audio123841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so it is rebuilt from the track resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.fennora.faridlatrach.Audio123841.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.fennora.faridlatrach.Audio123841.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistModified = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist localPlaylist = Audio123841_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null) {
				activity.playlist = localPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (playlistModified) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist arrived, so the spinner never outlives the expansion.
			activity.hideRefreshProgress();
		}
		else if ("com.fennora.faridlatrach.Audio123841.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}

}

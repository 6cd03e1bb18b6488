/*
 * Reacts to broadcasts from Audio123836_PlaylistManager for the activity passed to the
 * constructor, reading and writing that activity's package-visible fields directly. A loaded or
 * expanded playlist replaces the activity's playlist, takes the modes stored in preferences, is
 * handed to AudioService and redrawn. A failed load starts an expansion, and an expansion error
 * hides the refresh spinner. The activity registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123836$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio123836 activity;

	public Audio123836$PlaylistManagerReceiver(Audio123836 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Measured before activity.playlist is replaced. It is true when the service has no
			// playlist or holds one that isSameAs the old playlist, and false without a service.
			// Only then is the service switched to the new playlist below.
			final boolean serviceWasPlayingPlaylist = (activity.audioService != null)
				? ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist)) : false;
			// Read before the swap and forced onto the loaded playlist, so the user's current
			// choices override what the loaded copy carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist loadedPlaylist = Audio123836_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio123836.syncServicePlaylist(activity, activity.playlist);
				Audio123836.refreshList(activity, activity.getListView());
				Audio123836.updateModeIndicators(activity);
				// Only this branch asks for a save itself, because expandPlaylist already sends
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (serviceWasPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused) {
					Audio123836.startTimeBlinking(activity);
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean ambiguousServiceHadPlaylist = (activity.audioService != null)
				? ((activity.audioService.getPlaylist() == null) 
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist)) : false;
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist expandedPlaylist = Audio123836_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio123836.syncServicePlaylist(activity, activity.playlist);
				Audio123836.refreshList(activity, activity.getListView());
				Audio123836.updateModeIndicators(activity);
				if (ambiguousServiceHadPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not an expanded playlist arrived, so the spinner is cleared either
			// way.
			activity.hideRefreshProgress();
		} else if (!"com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED gets no action. valueOf throws IllegalArgumentException for a status
			// name that matches no constant.
			final String errorStatusName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (errorStatusName != null) {
				final PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorStatusName);
				switch (errorStatus) {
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

/*
 * Installs playlists produced by the playlist manager into the activity. LOADED and EXPANDED both
 * take the manager's current playlist, stamp it with the repeat and shuffle modes read from
 * preferences, sync it into the audio service, rebind the list and redraw the mode icons. LOADED
 * also saves it and restores the seek bar and ticker, while EXPANDED hides the refresh spinner
 * whatever the manager returned. NOT_LOADED falls back to expanding from resources, and an ERROR
 * whose status is ERROR_EXPANDING hides the spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122632$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio122632 activity;

    public Audio122632$PlaylistManagerReceiver(Audio122632 activity) {
	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    // Measured before activity.playlist is replaced, because it compares the service's list
	    // with the old one; a bound service with no playlist counts as playing. It can be true
	    // only when audioService was non-null, so the later setPlaylist call has a service to
	    // call.
	    boolean wasPlaying = false;
	    if (activity.audioService != null) {
		if (activity.audioService.getPlaylist() != null) {
		    wasPlaying = activity.audioService.getPlaylist().matches(activity.playlist);
		} else {
		    wasPlaying = true;
		}
	    }

	    // Modes come from preferences, so the user's current choice overrides whatever the loaded
	    // playlist carried.
	    RepeatMode repeatMode = activity.getRepeatMode();

	    PlaylistMode playlistMode = activity.getPlaylistMode();

	    Playlist loadedPlaylist = Audio122632_PlaylistManager.getCurrentPlaylist();
	    if (loadedPlaylist != null) {
		activity.playlist = loadedPlaylist;
		activity.playlist.setRepeatMode(repeatMode);
		activity.playlist.setPlaylistMode(playlistMode);
		activity.syncServicePlaylist(activity.playlist);

		activity.bindListView(activity.getListView());

		activity.updateModeIndicators();
		activity.savePlaylist();
		if (wasPlaying) {
		    activity.audioService
			    .setPlaylist(activity.playlist);
		    activity.audioService.refresh();
		}
		activity.updateSeekBar();

		if (activity.audioService != null
			&& activity.isPlayingPlaylist()) {
		    // A paused service gets its ticker started again after the rebinding.
		    if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startTicker();
		    }
		}

	    }
	} else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
		.equals(action)) {
	    activity.expandPlaylist();
	} else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
		.equals(action)) {
	    boolean wasPlaying = false;
	    if (activity.audioService != null) {
		if (activity.audioService.getPlaylist() != null) {
		    wasPlaying = activity.audioService.getPlaylist().matches(activity.playlist);
		} else {
		    wasPlaying = true;
		}
	    }

	    RepeatMode repeatMode = activity.getRepeatMode();

	    PlaylistMode playlistMode = activity.getPlaylistMode();

	    Playlist loadedPlaylist = Audio122632_PlaylistManager.getCurrentPlaylist();
	    if (loadedPlaylist != null) {
		activity.playlist = loadedPlaylist;
		activity.playlist.setRepeatMode(repeatMode);
		activity.playlist.setPlaylistMode(playlistMode);
		activity.syncServicePlaylist(activity.playlist);

		activity.bindListView(activity.getListView());
		activity.updateModeIndicators();
		if (wasPlaying) {
		    activity.audioService
			    .setPlaylist(activity.playlist);
		    activity.audioService.refresh();
		}
	    }
	    // Runs even when the manager had no playlist, so the spinner goes away after any expansion
	    // result.
	    activity.hideProgress();

	} else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.PLAYLIST_SAVED"
		.equals(action)) {
	} else if ("com.fennora.faridlatrach.Audio122632.PlaylistManager.broadcast.ERROR".equals(action)) {
	    String statusString = intent
		    .getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");

	    if (statusString != null) {
		// valueOf throws IllegalArgumentException if the status string is not a PlaylistStatus
		// name; only ERROR_EXPANDING has an effect.
		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
		switch (status) {
		case ERROR_EXPANDING:
		    activity.hideProgress();
		    break;
		default:
		    break;
		}
	    }
	}
    }
}

/*
 * Handles the playlist manager's results for Audio123714. A loaded or expanded playlist is taken
 * from Audio123714_PlaylistManager.getCurrentPlaylist() and given the repeat and shuffle modes
 * read from settings. It is then synced with the audio service, shown in the list and, when
 * loaded, saved back. A missing saved playlist starts an expansion, and an expansion error only
 * hides the refresh progress.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts and hands loaded or expanded playlists
 * to the activity and the audio service.
 */

public class Audio123714$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio123714 activity;
	
	public Audio123714$PlaylistManagerReceiver(Audio123714 newActivity)
	{
		super();
		this.activity = newActivity;
	}
	
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		String action = intent.getAction();
		
		// playServiceWasStarting must be computed before activity.playlist is replaced, because it
		// compares the service's playlist with the old one. It is also true when the service has
		// no playlist at all.
		if ("com.fennora.faridlatrach.Audio123714.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Give the service the new playlist if it has none or was playing ours
			boolean playServiceWasStarting = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			
			// Make sure we remember current repeat/playlist mode
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			
			// When the manager holds no playlist, nothing changes.
			Playlist loadedPlaylist = Audio123714_PlaylistManager.getCurrentPlaylist();
			
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				
				// The modes stored in settings override the ones the loaded playlist carried, so a
				// load never undoes the user's shuffle or repeat choice.
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				// Update list adapter as necessary
				activity.updateListAdapter(activity.getListView());
				
				activity.updateIndicators();
				
				activity.savePlaylist();
				
				// The playlist is handed over again here, because syncServicePlaylist returns
				// without doing so when the service's playlist matches neither ours nor the loaded
				// one.
				if (playServiceWasStarting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// The progress timer restarts only for a paused service that is playing this
				// playlist. This matches the Paused case in the audio service receiver.
				if ((activity.audioService != null) && (activity.isSeekable())
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startProgressTimer();
				}
			}
			
		} else if ("com.fennora.faridlatrach.Audio123714.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand the playlist when there's no saved one
			activity.expandPlaylist();
			
		} else if ("com.fennora.faridlatrach.Audio123714.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The expanded case repeats the loaded steps, but it neither saves the playlist nor
			// updates the seek bar. The expansion request itself carries SAVE_AFTER_EXPANDING.
			boolean playServiceWasStarting = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			
			// Make sure we remember current repeat/playlist mode
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
			
			Playlist loadedPlaylist = Audio123714_PlaylistManager.getCurrentPlaylist();
			
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				// Update list adapter as necessary
				activity.updateListAdapter(activity.getListView());
				
				activity.updateIndicators();
				
				if (playServiceWasStarting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The progress is hidden even when no playlist came back, so the refresh indicator
			// does not keep spinning.
			activity.hideRefreshProgress();
			
		} else if ("com.fennora.faridlatrach.Audio123714.PlaylistManager.broadcast.ERROR".equals(action)) {
			String strStatus = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			
			if (strStatus != null) {
				// Only ERROR_EXPANDING has an effect. valueOf throws for a status name that
				// PlaylistStatus does not define.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				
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

/*
 * Reacts to the playlist manager's broadcasts by swapping in the manager's current playlist. On
 * LOADED and EXPANDED the new list keeps the owner's repeat and shuffle modes, goes to the service
 * through updatePlaylist, is rebound to the list view, and is pushed into the service again if the
 * service was playing the old list. NOT_LOADED starts an expansion, and an ERROR_EXPANDING error
 * hides the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for catching intents from the playlist manager service. 
 */
public class Audio123822$PlaylistManagerReceiver 
extends BroadcastReceiver {

	final Audio123822 owner;

	public Audio123822$PlaylistManagerReceiver(Audio123822 owner) {
    	super();
    	this.owner = owner;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	if("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// A service without a playlist counts as playing, so the loaded list is pushed to it
			// below.
			boolean playlistPlaying = false;
			
			if (owner.audioService != null) {
    			Playlist serviceList = owner.audioService.getPlaylist();
    			if (serviceList == null)
    				playlistPlaying = true;
    			else
					playlistPlaying = serviceList.matches(owner.playlist);
			}
    		
			// Save current playlist's settings before merging in new playlist
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode shuffleMode = owner.getPlaylistMode();

			Playlist loadedPlaylist = Audio123822_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// Replaces the owner's playlist object; the modes read before the swap are
				// reapplied to the new one.
				owner.playlist = loadedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(shuffleMode);

				owner.updatePlaylist(owner.playlist);

				owner.bindListAdapter(owner.getListView());
				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());
				// Only the loaded path saves here; the expand request already asks the manager to
				// save after expanding.
				owner.savePlaylist();
				// playlistPlaying can only be true when audioService was non-null in the check
				// above.
				if (playlistPlaying) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
				owner.updateSeekBar();
				if (owner.audioService != null &&
						owner.isPlaylistPlaying() && 
						owner.audioService.getState() == PlayerState.Paused) {
					// A paused service on this playlist restarts the ticker, which updateSeekBar
					// does not start.
					if (owner.progressTicker != null)
						owner.progressTicker.start();
				}
			}
		
    	} else if("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

    		// Extract new playlist with no background loading
    		owner.expandPlaylist();

    	} else if("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistPlaying = false;
			
			if (owner.audioService != null) {
    			Playlist serviceList = owner.audioService.getPlaylist();
    			if (serviceList == null)
    				playlistPlaying = true;
    			else
					playlistPlaying = serviceList.matches(owner.playlist);
			}
			
			// Save current playlist's settings before merging in new playlist
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode shuffleMode = owner.getPlaylistMode();

			Playlist loadedPlaylist = Audio123822_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				owner.playlist = loadedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(shuffleMode);

				owner.updatePlaylist(owner.playlist);

				owner.bindListAdapter(owner.getListView());
				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());
				if (playlistPlaying) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
			}
			// Runs even when no playlist was returned, so the spinner does not stay up after this
			// broadcast.
			owner.hideRefreshing();
    	} else if("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			return;
    	} else if("com.fennora.faridlatrach.Audio123822.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extra = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS"); 
			if (extra != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideRefreshing();
					break;
				default:
					break;
				}
			}
    	} 
	}
}

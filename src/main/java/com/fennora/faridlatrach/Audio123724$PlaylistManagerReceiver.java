/*
 * Receives the playlist manager service's broadcasts and applies their results to the activity.
 * After a load or an expansion, the manager's current playlist replaces the activity's, gets the
 * saved repeat and shuffle modes, is synced with the playback service, redrawn and, if the service
 * was on the old list, handed to the service. A failed load starts an expansion instead, and the
 * expansion and error paths hide the progress view started by expandPlaylist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the playlist manager service
 */
public class Audio123724$PlaylistManagerReceiver extends BroadcastReceiver {
   	
	final Audio123724 activity;
	
	public Audio123724$PlaylistManagerReceiver(Audio123724 activity) {
		this.activity = activity;
	}

	/**
	 * Returns null for a name that is not a PlaylistStatus constant. The caller checks for null
	 * first, because Enum.valueOf throws NullPointerException on a null name.
	 */
	private static PlaylistStatus parseStatus(String name) {
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
 
	@Override
    public void onReceive(Context context, Intent intent) {
    
		String action = intent.getAction();
		
		if ("com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the swap below, while the activity still holds its old playlist.
			// It is true when the service has no playlist or holds one matching the old list,
			// which decides whether the service gets the new list.
			boolean isCurrentPlaylist =
					this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null ||
					this.activity.audioService.getPlaylist().matches(this.activity.playlist));
	    	// Modes come from shared preferences, so the user's choice overrides whatever the
	    	// loaded playlist carried.
	    	RepeatMode repeatMode =
					this.activity.getRepeatMode();
	    	PlaylistMode shuffleMode =
					this.activity.getShuffleMode();
        	Playlist playlist =
            		Audio123724_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // Swap in new list
    			this.activity.playlist = playlist;
    			this.activity.playlist.setRepeatMode(repeatMode);
	        	this.activity.playlist.setPlaylistMode(shuffleMode);
    	    	// syncPlaylist moves the service's current index and player state onto the new
    	    	// list before it is shown.
    	    	this.activity.syncPlaylist(this.activity.playlist);
    	    	this.activity.refreshList(this.activity.getListView());
    			this.activity.updateModeIndicators();
    	        // Writes the loaded list back through the manager, which also republishes it as
    	        // the current playlist.
    	        this.activity.savePlaylist();

	            // Let the service know about the new list
	            if (isCurrentPlaylist) {
	        		this.activity.audioService.setPlaylist(this.activity.playlist);
	        		this.activity.audioService.refresh();
	            }
	            
		    	this.activity.updateSeekBar();
		    	
		        // A paused track on this playlist restarts the ticker, because the refresh above
		        // rebuilt the time views.
		        if (this.activity.audioService != null &&
		        		this.activity.isPlayingPlaylist() &&
		            this.activity.audioService.getState() == PlayerState.Paused) {
		        	this.activity.startTicker();
		        }
            }
		} else if ("com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand this playlist instead
			this.activity.expandPlaylist();
		} else if ("com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as on load: checked before the activity's playlist is replaced.
			boolean isCurrentPlaylist =
				this.activity.audioService != null &&
				(this.activity.audioService.getPlaylist() == null ||
				this.activity.audioService.getPlaylist().matches(this.activity.playlist));
	    	RepeatMode repeatMode = this.activity.getRepeatMode();
	    	PlaylistMode shuffleMode =
					this.activity.getShuffleMode();
        	Playlist playlist =
            		Audio123724_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // Swap in new list
    			this.activity.playlist = playlist;
    			this.activity.playlist.setRepeatMode(repeatMode);
		    	this.activity.playlist.setPlaylistMode(shuffleMode);
	    		this.activity.syncPlaylist(this.activity.playlist);
    	    	
    	    	this.activity.refreshList(this.activity.getListView());
    			this.activity.updateModeIndicators();
	    	    
	            // Let the service know we expanded
	            if (isCurrentPlaylist) {
	        		this.activity.audioService.setPlaylist(this.activity.playlist);
	        		this.activity.audioService.refresh();
	            }
            }
        	
        	// Hidden whether or not a playlist came back, so the spinner started by expandPlaylist
        	// never stays on.
        	this.activity.hideProgress();
		} else if (!"com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fennora.faridlatrach.Audio123724.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString =
				intent.getStringExtra(
					"com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status =
					parseStatus(statusString);
				if (status == null) {
					return;
				}
				switch (status) {
				// Only an expansion failure changes the UI, by clearing the progress view; other
				// statuses are ignored.
				case ERROR_EXPANDING:
		        	this.activity.hideProgress();
		    		break;
				default:
					break;
				}
			}
		}
    }
}

/*
 * Applies the playlist manager's background load, expand and error results to the activity. When a
 * loaded or expanded playlist arrives, it becomes the activity's playlist, takes the repeat and
 * shuffle modes stored in preferences, and is synced into the audio service. The list and mode
 * indicators are then refilled, and the playlist is handed to the service again when the service
 * has no playlist or a matching one. A "not loaded" result starts an expansion from resources.
 * Both the expanded result and an ERROR_EXPANDING status hide the refresh progress started by
 * expandPlaylist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122636$PlaylistManagerReceiver extends BroadcastReceiver
{
    
    final Audio122636 activity;
    
    public Audio122636$PlaylistManagerReceiver(Audio122636 activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
	        // Hand the playlist to the service again only if it has no playlist
	        // or is using ours.
	        
	        boolean seek = false;
	        
		    // seek is decided before the activity's playlist is replaced, so matches() compares
		    // the service's playlist with the old one, not with the newly loaded one.
		    if (this.activity.audioService != null)
		    {
		    	Playlist activePlaylist = this.activity.audioService.getPlaylist();
			    if (activePlaylist == null || activePlaylist.matches(this.activity.playlist))
			    {
			    	seek = true;
			    }

		    }
	        
	        // Preserve the playmodes in case they changed since this Activity was last created
	        
	        RepeatMode repeatMode = this.activity.getRepeatMode();
	        PlaylistMode playlistMode = this.activity.getShuffleMode();
	        
			// The manager publishes its result through a static current playlist; a null result
			// leaves the activity's playlist, list and service untouched.
			Playlist playlist = Audio122636_PlaylistManager.getCurrentPlaylist();

	        if (playlist != null)
		    {
		        this.activity.playlist = playlist;
		        this.activity.playlist.setRepeatMode(repeatMode);
		        this.activity.playlist.setPlaylistMode(playlistMode);

		        // syncServicePlaylist runs first; it carries the service's current track into the
		        // new playlist when the service holds a matching one.
		        this.activity.syncServicePlaylist(this.activity.playlist);
	                
	            this.activity.updateListAdapter(this.activity.getListView());
	            
	            // Set the shuffle and repeat mode indicators
	            
	            this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
	            this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

	    	    // Update the playlist cache
	    	    
	            this.activity.savePlaylist();
		        
	            if (seek)
	            {
		            // This runs only when audioService was non-null at the check above, since seek
		            // stays false otherwise.
		            this.activity.audioService.setPlaylist(this.activity.playlist);
		            this.activity.audioService.refresh();
	            }
	            
			    this.activity.refreshPlaybackUi();
			    // After the UI refresh, a paused service that is using this playlist restarts the
			    // ticker, as a Paused state broadcast would.
			    if (this.activity.audioService != null && this.activity.isPlaylistActive())
			    {
				    PlayerState state = this.activity.audioService.getState();
				    if (state == PlayerState.Paused)
				    {
				        if (this.activity.ticker != null)
				        {
				        	this.activity.ticker.start();
				        }
				    }
			    }
		        
	        }
		}
        else if ("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
			// With no saved playlist available, the activity builds one from its resource arrays
			// and asks the manager to expand it.
			this.activity.expandPlaylist();
        }
        else if ("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
	        // Hand the playlist to the service again only if it has no playlist
	        // or is using ours.

	        boolean seek = false;
        	
		    if (this.activity.audioService != null)
		    {
		    	Playlist activePlaylist = this.activity.audioService.getPlaylist();
			    if (activePlaylist == null || activePlaylist.matches(this.activity.playlist))
			    {
			    	seek = true;
			    }
		    }
	        
	        // Preserve the playmodes in case they changed since this Activity was last created

            RepeatMode repeatMode = this.activity.getRepeatMode();
	        PlaylistMode playlistMode = this.activity.getShuffleMode();
	        
			Playlist playlist = Audio122636_PlaylistManager.getCurrentPlaylist();

	        if (playlist != null)
		    {
		        this.activity.playlist = playlist;
		        
	            this.activity.playlist.setRepeatMode(repeatMode);
	            this.activity.playlist.setPlaylistMode(playlistMode);
		        
		        this.activity.syncServicePlaylist(this.activity.playlist);
		        
		        this.activity.updateListAdapter(this.activity.getListView());
		        
		        // Set the shuffle and repeat mode indicators
		        
		        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
		        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

	            if (seek)
	            {
	            	this.activity.audioService.setPlaylist(this.activity.playlist);
	            	this.activity.audioService.refresh();
	            }
	    	}

	        // Done reloading, so get rid of the progress action item
	        this.activity.hideProgressAction();
	        
        }
        else if ("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.fennora.faridlatrach.Audio122636.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String text = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (text != null)
            {
            	// valueOf throws IllegalArgumentException for a status name it does not know.
            	PlaylistStatus status = PlaylistStatus.valueOf(text);
            	
	            switch (status)
	            {
	            	case ERROR_EXPANDING:
	            		// Only a failed expansion clears the progress action; other error statuses
	            		// leave it as it is.
	            		this.activity.hideProgressAction();
	            		break;
	            	default:
	            		break;
	            }
            }
            
        }
        
	}
    
    
}

/*
 * Applies playlist-manager results to the audio list screen. A loaded or expanded list replaces
 * the screen's list, takes the saved shuffle and repeat modes, is synced to the player service and
 * redrawn. A missing saved list triggers an expansion, and expansion results or expansion errors
 * take down the refresh spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123837$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio123837 activity;

	public Audio123837$PlaylistManagerReceiver(Audio123837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
    	Playlist serviceList;
    	boolean restore;

    	String action = intent.getAction();
    	if ("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // restore is worked out before activity.playlist is replaced. It is true when the
            // service is bound and either has no list or holds the screen's previous list, so the
            // service follows the new list only if it was following the old one.
            serviceList = (activity.audioService != null) ? activity.audioService.getPlaylist() : null;
            restore = (activity.audioService != null && (serviceList == null || serviceList.isSameAs(activity.playlist)));

    		// Modes come from the saved preferences, not from the incoming list, so a reload keeps
    		// the user's shuffle and repeat choice.
    		PlaylistMode mode = activity.getPlaylistMode();
    		RepeatMode repeat = activity.getRepeatMode();

    		Playlist newList = Audio123837_PlaylistManager.getCurrentPlaylist();
    		if (newList != null)
    		{
	    		activity.playlist = newList;
	    		activity.playlist.setRepeatMode(repeat);
            	activity.playlist.setPlaylistMode(mode);

            	activity.syncServicePlaylist(activity.playlist);
            	
    			activity.updateListAdapter(activity.getListView());

	    		activity.updateShuffleIndicator(activity.getPlaylistMode());
	    		activity.updateRepeatIndicator(activity.getRepeatMode());

	    		// Sends the loaded list back to the manager to be saved to its file.
	    		activity.savePlaylist();

	            // hand the loaded list to the service
	    		if (restore)
	            {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	            }

	    		activity.updateSeekBar();

				// A paused service playing this list gets the time display blinking again, since
				// updateSeekBar does not start it.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
	            {
					activity.startTimeBlink();
				}
    		}
    	}
    	else if ("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    	{
    		// without a saved list, build a new one
    		activity.expandPlaylist();
    	}
    	else if ("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
            serviceList = (activity.audioService != null) ? activity.audioService.getPlaylist() : null;
            restore = (activity.audioService != null && (serviceList == null || serviceList.isSameAs(activity.playlist)));

    		PlaylistMode mode = activity.getPlaylistMode();
    		RepeatMode repeat = activity.getRepeatMode();
    		Playlist newList = Audio123837_PlaylistManager.getCurrentPlaylist(); 
    		if (newList != null)
    		{
	    		activity.playlist = newList;
	    		activity.playlist.setRepeatMode(repeat);
            	activity.playlist.setPlaylistMode(mode);

            	activity.syncServicePlaylist(activity.playlist);

	            activity.updateListAdapter(activity.getListView());
	
	            activity.updateShuffleIndicator(activity.getPlaylistMode());
	            activity.updateRepeatIndicator(activity.getRepeatMode());

	            if (restore)
	            {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	            }
	 	   }
    		
	   		// This sits outside the null check, so the spinner is hidden whether or not a list
	   		// arrived.
	   		activity.hideRefreshSpinner();
    	}
    	else if ("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    	{
    	}
    	else if ("com.fennora.faridlatrach.Audio123837.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	String statusString = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
            if (statusString != null)
			{
        		// Unknown status names make valueOf throw; only ERROR_EXPANDING changes the
        		// screen, by hiding the spinner that expandPlaylist showed.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
                    case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
                    	break;

                    default:
                    	break;
				}
        	}
        }
	}
}

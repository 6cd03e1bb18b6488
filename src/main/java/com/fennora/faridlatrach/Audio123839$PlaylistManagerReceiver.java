/*
 * Applies the results of playlist manager work to the Audio123839 screen that created it. A load
 * or expand result is taken from the manager's static current playlist: it gets the stored shuffle
 * and repeat modes, is synced with the service and shown in the list. A failed load starts an
 * expand, whose result comes back as PLAYLIST_EXPANDED. An expand error only stops the refresh
 * spinner.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123839$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio123839 audio;
	
	public Audio123839$PlaylistManagerReceiver(Audio123839 aAudio)
	{
		audio = aAudio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.fennora.faridlatrach.Audio123839.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This must run before audio.playlist is replaced. It is true when the service is
			// bound and either holds no list or plays the list this screen had.
			boolean playlistWasPlaying = audio.audioService != null
				&& (audio.audioService.getPlaylist() == null
					|| audio.audioService.getPlaylist().matches(audio.playlist));
			
			// The modes come from preferences before the swap, so the user's choice overrides
			// whatever the loaded list carries.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			
			Playlist newPlaylist = Audio123839_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
		    	audio.playlist.setRepeatMode(repeatMode);
		    	audio.playlist.setPlaylistMode(playlistMode);
				
		    	// syncServicePlaylist compares the service's list with the playlist field, so the
		    	// field has to be assigned first.
		    	audio.syncServicePlaylist(audio.playlist);
			    
			    audio.updateList(audio.getListView());
			    audio.updateShuffleIndicator(audio.getPlaylistMode());
			    audio.updateRepeatIndicator(audio.getRepeatMode());
			    
			    // Only the load path saves here; the expand intent already asks the manager to
			    // save after expanding.
			    audio.savePlaylist();
			    
			    // The service gets the new list object again and refreshes, so playback continues
			    // on it.
			    if (playlistWasPlaying)
		        {
					// resume play
			    	audio.audioService.setPlaylist(audio.playlist);
		    		audio.audioService.refresh();
		        }
			    
			    audio.refreshSeekBar();
			    
			    // After a reload, a paused player gets its blinking time display back.
			    if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused)
			    {
				    audio.blinkCurrentTime();
			    }
			}
		}
		else if ("com.fennora.faridlatrach.Audio123839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no stored list can be loaded, the list is built again from the bundled
			// resources.
			audio.expandPlaylist();
		}
		else if ("com.fennora.faridlatrach.Audio123839.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistWasPlaying = audio.audioService != null
				&& (audio.audioService.getPlaylist() == null
					|| audio.audioService.getPlaylist().matches(audio.playlist));
			
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			
			Playlist newPlaylist = Audio123839_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
		    	audio.playlist.setRepeatMode(repeatMode);
		    	audio.playlist.setPlaylistMode(playlistMode);
				
		    	audio.syncServicePlaylist(audio.playlist);
			    
			    audio.updateList(audio.getListView());
			    audio.updateShuffleIndicator(audio.getPlaylistMode());
			    audio.updateRepeatIndicator(audio.getRepeatMode());
			    
			    if (playlistWasPlaying)
		        {
					// resume play
			    	audio.audioService.setPlaylist(audio.playlist);
		    		audio.audioService.refresh();
		        }
			}
			
			// The spinner is hidden even when the manager has no current playlist.
			audio.hideRefreshProgress();
		}
		else if (!"com.fennora.faridlatrach.Audio123839.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.fennora.faridlatrach.Audio123839.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusValue = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
			
			if (statusValue != null)
			{
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
					
	    		default:
	    			break;
				}
			}
		}
	}
}

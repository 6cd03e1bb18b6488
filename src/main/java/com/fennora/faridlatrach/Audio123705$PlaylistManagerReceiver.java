package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class receives updates from the PlaylistManager
 * for its various operations.
 */
public class Audio123705$PlaylistManagerReceiver
		extends BroadcastReceiver {

	final Audio123705 audio;

	/**
	 * Constructs a PlaylistManagerReceiver for the given activity.
	 * 
	 * @param c The activity to update.
	 */
	public Audio123705$PlaylistManagerReceiver(
					Audio123705 c) {
		super();
		audio = c;
	}

	/**
	 * Sets or updates the playlist reference, hands it to the
	 * AudioService if it was playing it, and handles error events.
	 * 
	 * @param context The application's context.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123705 c;
		Playlist pl;

		String action = intent.getAction();
        c = audio;
        if ("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Worked out before c.playlist is replaced. The service takes the new list only when
        	// it had none or held the previous one.
        	boolean doPlayback = (c.audioService == null) ? false :
        		c.audioService.getPlaylist() == null
        				|| c.audioService.getPlaylist().matches(c.playlist);

        	// Modes come from preferences and override those stored with the loaded list.
        	RepeatMode rm = c.getRepeatMode();
        	PlaylistMode pm = c.getPlaylistMode();

			pl = Audio123705_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				c.playlist = pl;
				c.playlist.setRepeatMode(rm);
				c.playlist.setPlaylistMode(pm);

				// Hands the list to the service first, then rebinds the view and indicators and
				// saves the list back.
				inlineSetPlaylist(c.playlist);
				c.bindListAdapter(c.getListView());
				c.updateShuffleIndicator(c.getPlaylistMode());
				c.updateRepeatIndicator(c.getRepeatMode());
				c.savePlaylist();

				if (doPlayback) {
					c.audioService.setPlaylist(c.playlist);
					c.audioService.refresh();
				}

				c.updateSeekBar();
				// A paused service restarts the blinking time once the new list is bound.
				if (c.audioService != null
						&& c.isPlayingPlaylist()
						&& c.audioService.getState()
							== PlayerState.Paused) {
					if (c.progressTicker != null)
						c.progressTicker.start();
				}
			}
		} else if ("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// The playlist could not be loaded, so expand it now:
			c.expandPlaylist();
        } else if ("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same rule as for PLAYLIST_LOADED; the expanded list is not saved here.
    		boolean doPlayback = (c.audioService == null) ? false :
        		c.audioService.getPlaylist() == null
        				|| c.audioService.getPlaylist().matches(c.playlist);

        	RepeatMode rm = c.getRepeatMode();
        	PlaylistMode pm = c.getPlaylistMode();

        	pl = Audio123705_PlaylistManager.getCurrentPlaylist();
    		if (pl != null) {
    			c.playlist = pl;
				c.playlist.setRepeatMode(rm);
				c.playlist.setPlaylistMode(pm);

				inlineSetPlaylist(c.playlist);
				c.bindListAdapter(c.getListView());
				c.updateShuffleIndicator(c.getPlaylistMode());
				c.updateRepeatIndicator(c.getRepeatMode());

				if (doPlayback) {
					c.audioService.setPlaylist(c.playlist);
					c.audioService.refresh();
				}
			}
        	// The spinner is hidden even if the manager returned no playlist.
        	c.hideRefreshIndicator();
        } else if ("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.fennora.faridlatrach.Audio123705.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String status = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS");
	    	if (status != null) {
	    		PlaylistStatus ps;
	    		try {
	    			ps = PlaylistStatus.valueOf(status);
	    		} catch (IllegalArgumentException e) {
	    			return;
	    		}
	    		switch (ps) {
	    		// Only ERROR_EXPANDING hides the spinner; unknown status names are ignored.
	    		case ERROR_EXPANDING:
	            	c.hideRefreshIndicator();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
        }
	}

	/**
	 * Hands the loaded or expanded playlist to the AudioService, keeping
	 * the current track selected if the service was playing the same
	 * playlist.
	 * 
	 * @param newPlaylist
	 */
	private void inlineSetPlaylist(Playlist newPlaylist) {
		Audio123705 c;
		Playlist pl;
		int ti;
		AudioItem cui;

		c = audio;
		// Returns without touching the service when either the service or the new list is missing.
		if (c.audioService == null || newPlaylist == null)
			return;
		pl = c.audioService.getPlaylist();
		if (pl != null) {
			// Called before every contentEquals.
			Playlist.prepareComparison();
			// When the content differs but the playlist is the same, the service's current item
			// carries over, first by identity and then by URI. If neither is found, the new list
			// keeps its own index.
			if (! pl.isSameAs(c.playlist)) {
				if (! pl.matches(newPlaylist))
					return;
				ti = pl.getCurrentIndex();
				if (ti == -1 || !AudioItem.isSame(pl.getItem(ti),
						c.audioService.getCurrentItem())) {
					cui = c.audioService.getCurrentItem();
					if (cui != null) {
						ti = newPlaylist.indexOf(cui);
						if (ti == -1)
							ti = newPlaylist.indexOfUri(cui.getUri());
					} else {
						ti = -1;
					}
				}
				if (newPlaylist.isValidIndex(ti))
					newPlaylist.setCurrentIndex(ti);
			}
			// Copies the service's player state so the rows show it.
			newPlaylist.setPlayerState(c.audioService.getState());
		}
		c.audioService.setPlaylist(newPlaylist);
		c.audioService.refresh();
	}
}

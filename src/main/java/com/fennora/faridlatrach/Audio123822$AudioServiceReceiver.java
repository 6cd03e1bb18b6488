/*
 * Updates the owner activity's controls from audio service broadcasts, but only while the service
 * holds the owner's playlist. State changes switch play and pause, reset the seek bar and time
 * label, and start or stop the progress ticker. Position, now-playing text and error broadcasts
 * update the seek bar or the title. Each state change ends by redrawing the list so its rows show
 * the new state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver for catching intents from the audio service. 
 */
public class Audio123822$AudioServiceReceiver 
extends BroadcastReceiver {

	/**
	 * Set once in the constructor; the owner creates and registers this receiver in onStart and
	 * unregisters it in onStop.
	 */
	final Audio123822 owner;
	
    public Audio123822$AudioServiceReceiver(Audio123822 owner) {
    	super();
    	this.owner = owner;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts that arrive while the service holds a different playlist are ignored
		// entirely.
		if (owner.isPlaylistPlaying()) {
    		if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
    			String stateText = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE"); 
    			int player = intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0); 
				
				// The STATE extra must name a PlayerState constant; valueOf throws for null or for
				// any other text.
				PlayerState state = PlayerState.valueOf(stateText);
				
				switch (state) {
				case Preparing:
					if (owner.audioService != null) {
						String message = owner.audioService.getNowPlayingText();
						owner.setTrackTitle(message);
					}
					owner.setPlayPauseVisible(true);
					if (owner.currentTimeView != null) {
						if (owner.progressTicker != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					owner.setCurrentTime("0:00");
					break;
					
				// The seek bar is looked up again here because the owner's onStop sets it to null.
				case Stopped:
	    			if (owner.seekBar == null)
	    				owner.seekBar = (SeekBar)owner.findViewById(R.id.seekbar);
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					owner.setCurrentTime("0:00");

					owner.setPlayPauseVisible(false);
					if (owner.currentTimeView != null) {
						if (owner.progressTicker != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// A title already showing the no_track text is kept; any other title is
					// blanked.
					if (owner.statusText != null && 
						!owner.statusText.equals(owner.getString(R.string.no_track)))
						owner.setTrackTitle("");
					break;
					
				case Playing:
					owner.updateSeekBar();
					owner.setPlayPauseVisible(true);
					if (owner.currentTimeView != null) {
						if (owner.progressTicker != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Paused is the only state that starts the ticker; Preparing, Stopped and Playing
				// all stop it.
				case Paused:
					owner.setPlayPauseVisible(false);
					if (owner.progressTicker != null) {
						owner.progressTicker.start();
					}
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
    		} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
    			if (owner.seekBar != null) {
    				// The position uses the same scale as the seek bar maximum, which
    				// updateSeekBar takes from the service's duration.
    				int newPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
    				owner.seekBar.setProgress(newPosition);
    				owner.setCurrentTime(TimeFormatter.format(newPosition));
    			}

    		} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String message = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
    			// Empty or missing text shows no_track. While the service is stopped, a real title
    			// is replaced by an empty one unless the current title is null or already
    			// no_track.
    			if (message == null || message.length() == 0)
    				message = owner.getString(R.string.no_track);
    			else if (owner.audioService != null && owner.audioService.getState() == PlayerState.Stopped) {
    				if (owner.statusText != null && 
    					!owner.statusText.equals(owner.getString(R.string.no_track)))
    					message = "";
    			}
				owner.setTrackTitle(message);
    			
    		} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
    			// title updates arrive with the NOW_PLAYING_TEXT_CHANGED broadcast
    			
    		} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				// A missing error message leaves the current title unchanged.
				String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE"); 
				if (message != null) {
					owner.setTrackTitle(message);
				}
    		}
    	}
    }
}

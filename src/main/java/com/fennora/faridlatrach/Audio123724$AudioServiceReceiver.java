/*
 * Receives the playback service's broadcasts and turns them into UI updates on the activity it was
 * built with. The activity registers it in onStart for the state, position, now-playing-text,
 * track and error actions and unregisters it in onStop. Every action is ignored unless the
 * activity's own playlist is the one the service is playing. A state change also redraws the list
 * rows, so per-row play indicators follow the service.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for broadcasts from the background player service
 */
public class Audio123724$AudioServiceReceiver extends BroadcastReceiver {
   	
	/**
	 * Activity whose views and service reference every branch reads and writes.
	 */
	final Audio123724 activity;
	
	public Audio123724$AudioServiceReceiver(Audio123724 activity) {
		this.activity = activity;
	}

	/**
	 * Converts the STATE extra into a PlayerState and returns null for a missing or unknown name.
	 * A broadcast carrying a bad value is then dropped instead of throwing out of onReceive.
	 */
	private static PlayerState parsePlayerState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
 
	@Override
    public void onReceive(Context context, Intent intent) {
    
		String action = intent.getAction();
    	// The whole handler is gated by isPlayingPlaylist, so broadcasts about another playlist
    	// never touch this screen.
    	if (this.activity.isPlayingPlaylist()) {
    		if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
	            String playerStatus =
					intent.getStringExtra(
	            		"com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra(
						"com.fennora.faridlatrach.extra.PLAYER_TYPE",
						0);
				// Null means a missing or unknown state name, and the broadcast is ignored without
				// refreshing the rows.
				PlayerState playerState = parsePlayerState(playerStatus);
				if (playerState == null) {
					return;
				}
				switch (playerState) {
                // A new track is loading: the title is taken from the service, the pause button
                // shows and the seek bar and current time restart at zero.
                case Preparing:
                	// Clear old track information
    	        	if (this.activity.audioService != null) {
    		        	this.activity.setTrackTitle(
    		        			this.activity.audioService.getNowPlayingText());
    	        	}
    	        	this.activity.updatePlayPauseButtons(true);
    	        	this.activity.stopTicker();
					if (this.activity.seekBar != null) {
			    		this.activity.seekBar.setProgress(0);
					}
	    			this.activity.setCurrentTime("0:00");
                	break;
		        // After a stop, the title is cleared unless it is already the no_track string, so
		        // that default text stays visible.
		        case Stopped:
					// Reset GUI
					this.activity.resetProgress();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopTicker();
					if (this.activity.statusText != null &&
							!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
    					// Hide the old track selection
						this.activity.setTrackTitle("");
					}
	            	break;
                // updateSeekBar re-reads duration and position from the service and schedules the
                // once-a-second progress runnable.
                case Playing:
                	final Audio123724 activity = this.activity; 
                	activity.updateSeekBar();
		        	activity.updatePlayPauseButtons(true);
		        	activity.stopTicker();
                	break;
	            // A paused track shows the play button and starts the ticker on the current time.
	            case Paused:
        			// Reset icon
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startTicker();
                	break;
	        	default:
	        		break;
	        	}
	        	
	        	// Update the list rows
	        	final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
	    		// Seek bar advance message from service
				if (this.activity.seekBar != null) {
		            // The extra holds the position in the same units as the seek bar's progress
		            // and max, which updateSeekBar takes from the service's getPosition and
		            // getDuration; it defaults to 0 when absent.
		            int progress =
						intent.getIntExtra(
		                    "com.fennora.faridlatrach.extra.SEEK_POSITION",
		                    0);
					this.activity.seekBar.setProgress(progress);
		            String text = TimeFormatter.format(progress);
		    		this.activity.setCurrentTime(text);
				}
	        } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	final Audio123724 activity = this.activity; 
    			String text =
        			intent.getStringExtra(
        				"com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
    			// An empty or missing text falls back to no_track. A real text is blanked while
    			// the service is stopped, unless the title currently shown is no_track.
    			if (text == null || text.length() == 0) {
    				// Show the default "no audio source" string
    				text = activity.getString(R.string.no_track);
    			} else {
    				// When stopped, clear the text unless it is the default one
	            	if (activity.audioService != null) {
	            		if (activity.audioService.getState() == PlayerState.Stopped) {
	            			if (activity.statusText != null) {
			            		if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
			            			text = "";
		            			}
	            			}
	            		}
	        		}
    			}
	        	activity.setTrackTitle(text);
	        } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
	        	String errorMessage =
					intent.getStringExtra(
	            		"com.fennora.faridlatrach.extra.ERROR_MESSAGE");
	    		// A missing message leaves the current title as it is.
	    		if (errorMessage != null) {
		        	final Audio123724 activity = this.activity;
		        	activity.setTrackTitle(errorMessage);
	    		}
	        }
    	}
    }
 
}

/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's seek bar,
 * time labels, play/pause buttons, track title and list. It acts only while the activity's
 * playlist matches the one loaded in the service. A state change resets or resumes the controls
 * and then redraws the list. A position change moves the seek bar and current time, a now-playing
 * text change sets the title, and an error puts its message in the title. It reads and writes the
 * activity's package-private fields directly, so it depends on those fields keeping the meanings
 * the activity gives them.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This broadcast receiver receives status messages from
 * the AudioService, and updates the user interface elements
 * of the activity.
 */
public class Audio123705$AudioServiceReceiver
		extends BroadcastReceiver {

	/**
	 * The activity whose fields and helpers every branch updates; it is fixed when the receiver is
	 * constructed in the activity's onStart.
	 */
	final Audio123705 audio;

	/**
	 * 
	 * @param audio The activity to update.
	 */
	public Audio123705$AudioServiceReceiver(
					Audio123705 audio) {
		super();
		this.audio = audio;
	}

	/**
	 * Updates the player controls, the track title and the list
	 * for the received broadcast.
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123705 c;
		String la, t;

		c = audio;
		la = intent.getAction();
		// A broadcast is dropped whole unless the activity's playlist matches the service's
		// playlist, so playback of another playlist in the service never touches this screen's
		// controls.
		if (c.isPlayingPlaylist()) {
		    if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(la)) {
		        PlayerState newState;
		    	String s = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
		    	intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
		    	// A missing state extra returns early, because PlayerState.valueOf would throw a
		    	// NullPointerException on a null name.
		    	if (s == null)
		    		return;
		    	// A state name that is not a PlayerState constant ends handling silently, and the
		    	// list is not redrawn for it.
		    	try {
		    		newState = PlayerState.valueOf(s);
		    	} catch (IllegalArgumentException e) {
		    		return;
		    	}
		    	switch (newState) {
		    	// A new track is starting: the title comes from the service, the pause button is
		    	// shown, the blinking ticker stops with the time label left visible, and the
		    	// position resets to 0:00.
		    	case Preparing:
		    		if (c.audioService != null)
		    			c.setTrackTitle(c.audioService.getNowPlayingText());
		    		c.updatePlayPauseButtons(true);
		    		if (c.progressTicker != null
		    				&& c.currentTimeView != null) {
		    			c.progressTicker.stop();
			    		c.currentTimeView.setVisibility(View.VISIBLE);
		    		}
		    		if (c.seekBar != null) {
		    			c.seekBar.setProgress(0);
		    		}
		    		c.setCurrentTime("0:00");
		    		break;
		    	case Playing:
		    		c.updateSeekBar();
		    		c.updatePlayPauseButtons(true);
		    		if (c.progressTicker != null
		    				&& c.currentTimeView != null) {
		    			c.progressTicker.stop();
			    		c.currentTimeView.setVisibility(View.VISIBLE);
		    		}
		    		break;
		    	// Paused shows the play button and starts the ticker that blinks the current time.
		    	case Paused:
		    		c.updatePlayPauseButtons(false);
		    		if (c.progressTicker != null) {
		    			c.progressTicker.start();
		    		}
		    		break;
		    	case Stopped:
		    		// The seek bar reference may have been cleared by the activity's onStop, so it
		    		// is looked up again before being reset to zero.
		    		if (c.seekBar == null) {
			            c.seekBar = (SeekBar)
			            		c.findViewById(R.id.seekbar);
		    		}
		            if (c.seekBar != null) {
		            	c.seekBar.setProgress(0);
		            }
					c.setCurrentTime("0:00");
		            c.updatePlayPauseButtons(false);
		    		if (c.progressTicker != null
		    				&& c.currentTimeView != null) {
		    			c.progressTicker.stop();
			    		c.currentTimeView.setVisibility(View.VISIBLE);
		    		}
		    		// The title is cleared only when it is not already the "no track" text, so
		    		// that placeholder stays on screen after a stop.
		    		if (c.statusText != null
		    				&& ! c.statusText.equals(
		    						c.getString(
		    								R.string.no_track)))
		    			c.setTrackTitle("");
		    		break;
		    	default:
		    		break;
		    	}
		    	// After any recognised state the list is redrawn so that rows can reflect the new
		    	// state of the current track.
		    	BaseAdapter adapter = (BaseAdapter) c.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
		    } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(la)) {
		        if (c.seekBar != null) {
		        	// A missing position extra counts as 0, which moves the seek bar to the start
		        	// and shows 0:00.
		        	int pos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
		            c.seekBar.setProgress(pos);
			        c.setCurrentTime(TimeFormatter.format(pos));
		        }
		    } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(la)) {
		    	t = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
		    	// Empty or missing text shows the "no track" string. Non-empty text is blanked
		    	// when the service is stopped and the current title is not that string, so a
		    	// stopped player shows no stale track name.
		    	if (t == null || t.length() == 0) {
		    		t = c.getString(R.string.no_track);
		    	} else if (c.audioService != null
		    			&& c.audioService.getState() == PlayerState.Stopped
		    			&& c.statusText != null
		    			&& ! c.statusText.equals(
		    					c.getString(R.string.no_track))) {
	    			t = "";
		    	}
		    	c.setTrackTitle(t);
		    } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(la)) {
		    	String errMsg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
		    	// A broadcast without a message leaves the current title unchanged.
		    	if (errMsg != null) {
		    		c.setTrackTitle(errMsg);
		    	}
		    }
		}
	}
}

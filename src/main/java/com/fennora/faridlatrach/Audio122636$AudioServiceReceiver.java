/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls. onReceive
 * first asks the activity whether the service is using its playlist, so broadcasts about another
 * playlist leave this screen untouched. It then branches on the action: state changes reset or
 * refresh the seek bar, time text, buttons and ticker and then redraw the list; position changes
 * move the seek bar; now-playing text and error messages go to the track title. It works directly
 * on the activity's package-private fields and helpers, and is registered in the activity's
 * onStart and unregistered in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122636$AudioServiceReceiver extends BroadcastReceiver
{
    
    final Audio122636 activity;
    
    public Audio122636$AudioServiceReceiver(Audio122636 activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // Before we do anything, let's make sure we are supposed to do something in the
        // first place
        
        boolean playlistActive = this.activity.isPlaylistActive();
        
        if (playlistActive)
        {
	        if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
			{
	            String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
	            intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
	            
	            // valueOf throws IllegalArgumentException for an unknown name and
	            // NullPointerException when the STATE extra is missing, so the sender must put a
	            // PlayerState name there.
	            PlayerState state = PlayerState.valueOf(stateString);
	            switch (state)
	            {
	            	// While a track is preparing, the title comes from the service and the pause
	            	// button shows; the seek bar and time reset to zero until POSITION_CHANGED
	            	// reports progress.
	            	case Preparing: 
	        			if (this.activity.audioService != null)
	        			{
			            	String nowPlayingText = this.activity.audioService.getNowPlayingText();
	            			this.activity.setTrackTitle(nowPlayingText);
	        			}
			            this.activity.updatePlayPauseButtons(true);
			            // The ticker runs only while paused; here it is stopped and the
			            // current-time view is set visible, and this happens only when both exist.
			            if (activity.ticker != null)
			            {
				            if (this.activity.currentTimeView != null)
				            {
				            	this.activity.ticker.stop();
				                this.activity.currentTimeView.setVisibility(View.VISIBLE);
				            }
			            }
			            if (this.activity.seekBar != null)
			            {
			            	this.activity.seekBar.setProgress(0);
			            }
	                	this.activity.setCurrentTime("0:00");
	                	break;
	            	case Stopped:
	            		// Reset the seek bar and the current time
	                	if (this.activity.seekBar == null)
	                	{
	                		// onStop clears the seek bar reference, so it is looked up again
	                		// before being reset.
	                		this.activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	                	}
	                	if (this.activity.seekBar != null)
	                	{
	                		this.activity.seekBar.setProgress(0);
	                	}
	                	
	                	this.activity.setCurrentTime("0:00");

	                	this.activity.updatePlayPauseButtons(false);
	                	
	                	if (this.activity.ticker != null)
	                	{
		                	if (this.activity.currentTimeView != null)
		                	{
		                		this.activity.ticker.stop();
		                		this.activity.currentTimeView.setVisibility(View.VISIBLE);
		                	}
	                	}
	                	
	                	// Clear the status text unless it shows the no-track message
	                	if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
	                	{
	                		this.activity.setTrackTitle("");
	                	}
	                	
	                	break;
	            	case Playing: 

	                	// refreshPlaybackUi reloads duration, position and title from the service
	                	// and posts the periodic seek-bar updater while playing.
	                	this.activity.refreshPlaybackUi();
	            		
			            this.activity.updatePlayPauseButtons(true);
			            if (activity.ticker != null)
			            {
				            if (this.activity.currentTimeView != null)
				            {
				            	this.activity.ticker.stop();
				                this.activity.currentTimeView.setVisibility(View.VISIBLE);
				            }
			            }
	                	break;
	            	case Paused:
	            		this.activity.updatePlayPauseButtons(false);
			            if (activity.ticker != null)
			            {
			            	// Paused is the one state that starts the ticker; the play button
			            	// replaces the pause button.
			            	this.activity.ticker.start();
			            }
	            		break;
	            	default:
	            		break;
	            }
	            
	            // Every state change redraws the list so its rows reflect the new state of the
	            // current track.
	            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
	        	if (adapter != null)
	        	{
	        		adapter.notifyDataSetChanged();
	        	}

			}
	        else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
	        {
	            if (this.activity.seekBar != null)
	            {
	                // The position defaults to 0 when the extra is missing; the same value drives
	                // both the seek bar and the formatted current time.
	                int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
	                
	                this.activity.seekBar.setProgress(seekPosition);
	                this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
	            }
	        }
	        else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
	        	
	        	// A non-empty text is blanked when the service is stopped and the title is not the
	        	// no-track message, matching the Stopped branch; an empty or missing text becomes
	        	// the no-track message.
	        	if (nowPlayingText != null && nowPlayingText.length() != 0)
	        	{
	        		if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
	        				&& this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
	        		{
	        			nowPlayingText = "";
	        		}
	        	}
	        	else
	        	{
	        		nowPlayingText = this.activity.getString(R.string.no_track);
	        	}
        		this.activity.setTrackTitle(nowPlayingText);

	        }
	        else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
	        {
	        }
	        else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
	        {
        		// A missing error message leaves the current title as it is.
        		String text = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
        		if (text != null)
        		{
        			this.activity.setTrackTitle(text);
        		}
	        }
        }
    }
    
}

/*
 * Turns AudioService broadcasts into updates of the Audio123839 screen that created it, writing
 * that activity's fields and calling its helpers directly. Nothing happens unless the service is
 * bound and is playing the screen's own playlist. State changes set the play and pause buttons,
 * the time display, the seek bar and the row highlight. Position updates move the seek bar and the
 * elapsed time. Now-playing text and error broadcasts set the track title.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123839$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose controls this receiver drives; it registers the receiver in onStart and
	 * unregisters it in onStop.
	 */
	final Audio123839 audio;
	
	public Audio123839$AudioServiceReceiver(Audio123839 aAudio)
	{
		audio = aAudio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Every action is ignored while the service is unbound, the playlist is null, or the
		// service plays a list that does not match this screen's playlist.
		if (audio.isPlayingPlaylist())
		{
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
			{
		    	// The STATE extra must hold a PlayerState constant name, because Enum.valueOf
		    	// throws on a null or unknown name.
		    	PlayerState state = PlayerState.valueOf(
		    		intent.getStringExtra("com.fennora.faridlatrach.extra.STATE"));
		    	
		    	switch (state)
		    	{
			    	// A new track is starting, so the title comes from the service, the pause
			    	// button shows, and the time restarts at 0:00.
			    	case Preparing:
			    		if (audio.audioService != null)
			    		{
			    			audio.setTrackTitle(audio.audioService.getNowPlayingText());
			    		}
			    		
			    		audio.updatePlayPauseButtons(true);
			    		
			    		audio.showCurrentTime();
			    		
			    		if (audio.seekBar != null)
			    		{
			    			audio.seekBar.setProgress(0);
			    		}
			    		
			    		audio.setCurrentTime("0:00");
			    		break;
			    		
			    	// The title is blanked unless it already shows the no_track text, which stays
			    	// visible.
			    	case Stopped:
			    		audio.resetSeekBar();
			    		
			    		audio.updatePlayPauseButtons(false);
			    		
			    		audio.showCurrentTime();
			    		
			    		if (audio.statusText != null
			    			&& !audio.statusText.equals(audio.getString(R.string.no_track)))
			    		{
			    			audio.setTrackTitle("");
			    		}
		    			break;
			    		
			    	case Playing:
		    			audio.refreshSeekBar();
		    			audio.updatePlayPauseButtons(true);
		    			
		    			audio.showCurrentTime();
			    		break;
			    		
			    	// The elapsed time blinks while paused, through the activity's progress
			    	// ticker, until showCurrentTime stops it.
			    	case Paused:
			    		audio.updatePlayPauseButtons(false);
			    		
			    		audio.blinkCurrentTime();
			    		break;
			    		
		    		default:
		    			break;
		    	}
			    	
		    	// The list is redrawn after any state change, so the row marking follows the new
		    	// state.
		    	BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
	    	}
			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position goes straight into the seek bar, whose max refreshSeekBar sets from
				// the service's duration, so both use the same unit.
				if (audio.seekBar != null)
	    		{
			    	int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
			    	
			    	audio.seekBar.setProgress(seekPosition);
			    	
			    	String curTime = TimeFormatter.format(seekPosition);
			    	
			    	audio.setCurrentTime(curTime);
	    		}
			}
			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		    {
		    	String newTitle = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
		    	
		    	// An empty or missing text shows no_track. A stopped player shows a blank title
		    	// unless the title already shows no_track.
		    	if (newTitle == null || newTitle.length() == 0)
		    	{
		    		newTitle = audio.getString(R.string.no_track);
		    	}
		    	else if (audio.audioService != null
		    		&& audio.audioService.getState() == PlayerState.Stopped
		    		&& audio.statusText != null
		    		&& !audio.statusText.equals(audio.getString(R.string.no_track)))
		    	{
		    		newTitle = "";
		    	}
		    	
		    	audio.setTrackTitle(newTitle);
		    }
			else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
				&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action))
			{
				// A null error message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				
				if (errorMessage != null)
				{
					audio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

/*
 * Updates the audio list screen from player-service broadcasts, but only while the service is
 * playing the screen's own playlist. State changes switch the play and pause buttons, the time
 * blink, the seek bar and the title, then redraw the list rows. Position, now-playing text and
 * error broadcasts each update one view.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123837$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio123837 activity;
	
	public Audio123837$AudioServiceReceiver(Audio123837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
        // isPlayingPlaylist is false when the service is unbound or holds another list, so every
        // broadcast is then ignored and the screen keeps its own selection.
        if (this.activity.isPlayingPlaylist())
        {
        	if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
        	{
        		String s = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
        		intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

        		// The extra carries an enum constant name; a missing or unknown name makes valueOf
        		// throw before the switch is reached.
        		PlayerState status = PlayerState.valueOf(s);
        		switch (status)
        		{
        		// A new track is loading, so the title comes from the service and the seek bar and
        		// time restart at 0:00 before any position arrives.
        		case Preparing:
        			if (this.activity.audioService != null)
        			{
        				this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        			}
        			
    				// no position yet
    				this.activity.updatePlayPauseButtons(true);

    				this.activity.stopTimeBlink();
    				
    				if (this.activity.seekBar != null)
    					this.activity.seekBar.setProgress(0);
    				this.activity.setTimeCurrent("0:00");
    				break;
    				
    			case Playing:
    				this.activity.updateSeekBar();
    				this.activity.updatePlayPauseButtons(true);
    				this.activity.stopTimeBlink();
    				break;

    			case Paused:
    				this.activity.updatePlayPauseButtons(false);
    				this.activity.startTimeBlink();
    				break;
    				
    			case Stopped:
    				this.activity.resetSeekBar();
    				this.activity.updatePlayPauseButtons(false);
    				this.activity.stopTimeBlink();
    				// The title is cleared only when it does not already show the no-track text,
    				// so that text stays visible after a stop.
    				if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
    					this.activity.setTrackTitle("");
    				break;

    			default:
    				break;
        		}
        		
        		// The rows are redrawn after every state change.
        		BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        		if (adapter != null)
        			adapter.notifyDataSetChanged();
        	}
    		else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
    		{
    			if (this.activity.seekBar != null)
    			{
    				int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
    				this.activity.seekBar.setProgress(position);
    				this.activity.setTimeCurrent(TimeFormatter.format(position));
    			}
    		}
    		else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
    			String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
    			// Empty or missing text becomes the no-track string. Otherwise, while the service
    			// is stopped, the title is blanked unless it already reads no-track; e.g. stopped
    			// with title "Intro" gives "".
    			if (text == null || text.length() == 0)
    				text = activity.getString(R.string.no_track);
    			else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) 
    			{
    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
    					text = "";
    			}
    			activity.setTrackTitle(text);
    		}
			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
			{
				// nothing to update
			}
			else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// A null message leaves the title as it was.
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
        }
	}
}

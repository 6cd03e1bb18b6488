/*
 * Mirrors playback service broadcasts onto the owning Audio123828 screen, but only while that
 * screen's playlist is the one the service is playing. STATE_CHANGED sets the title, the play and
 * pause buttons, the seek bar and the time blinking from the player state, then redraws the list.
 * POSITION_CHANGED moves the seek bar and the current-time label, while NOW_PLAYING_TEXT_CHANGED
 * and ERROR replace the title text. It reads and writes the activity's package-visible fields
 * directly, so it must be built with the activity it updates.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123828$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields this receiver updates; fixed at construction.
     */
    final Audio123828 activity;

    public Audio123828$AudioServiceReceiver(Audio123828 activity)
    {
    	super();
    	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts are ignored when the service's playlist does not match this activity's, so
        // the controls only follow playback of their own list.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
            {
                BaseAdapter listAdapter;
            	String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                int playerType = intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
        		// valueOf throws if the state extra is null or is not a PlayerState name.
        		PlayerState playerState = PlayerState.valueOf(stateName);
                switch (playerState) {
                // A track is being prepared: the title comes from the service, the pause button
                // shows, blinking stops and the position resets to 0 and 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // The title is blanked only when some status text is set and it is not already
                    // the no-track text.
                    if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    	activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                	activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                // Paused shows the play button and starts the current-time blink, which the other
                // states stop.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;
                default:
                	break;
                }
                // The list is redrawn after every state change, whichever state arrived.
                listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0, which also sets the label from
                    // TimeFormatter.format(0).
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Non-empty text is blanked
                // while the service is stopped and the title shows something other than no-track,
                // matching the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
            	activity.setTrackTitle(text);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
            {
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
            {
                // A null message leaves the current title unchanged.
                String error = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
            	if (error != null) {
            		activity.setTrackTitle(error);
            	}
            }
        }
    }
}

/*
 * Turns the playback service's broadcasts into updates of the owning activity's title text, play
 * and pause buttons, seek bar and time labels. Every broadcast is ignored unless the activity's
 * playlist matches the service's playlist, so playback of a different playlist leaves these views
 * alone. STATE_CHANGED maps each PlayerState to a set of view changes and then redraws the list
 * rows. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR each update one or two views from an
 * extra carried in the intent.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123829$AudioServiceReceiver extends BroadcastReceiver {

final Audio123829 activity;

public Audio123829$AudioServiceReceiver(final Audio123829 owner) {
	super();
	activity = owner;
}

@Override
public void onReceive(Context context, Intent intent) {
	final String action = intent.getAction();
	// Checked before the action is looked at, so text and error broadcasts are dropped too when
	// the service is playing another playlist.
	if (activity.isPlayingPlaylist()) {
		if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
			final String playerStateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
			intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			// valueOf throws if the STATE extra is missing or is not the name of a PlayerState.
			final PlayerState playerState = PlayerState.valueOf(playerStateName);
			switch (playerState) {
				// Preparing shows the pause button, stops any blink and puts the bar and elapsed
				// time back to zero, because the new track has not started yet.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
			        // start the progress updater timer
					activity.stopTimeBlink();
			        if (activity.seekBar != null) {
			        	activity.seekBar.setProgress(0);
			        }
			        activity.setTimeCurrent("0:00");
					break;
				// On Stopped the title is cleared, except when it already shows the no_track text,
				// which is kept.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					if (activity.statusText != null) {
						// statusText mirrors the last text passed to setTrackTitle, so the title
						// view itself does not need to be read.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
			        break;
				case Playing:
					// updateSeekBar rereads position and duration from the service and reposts the
					// progress runnable while the service is playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
		    		break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused starts the ticker that blinks the elapsed-time label; every other
					// state stops it.
					activity.startTimeBlink();
				    break;
				default:
					break;
			}
			// The rows are redrawn after every state change, including states that fall into the
			// default branch.
			final BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			if (baseAdapter != null) {
	        	baseAdapter.notifyDataSetChanged();
        	}
		} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
			// update the elapsed time and seekbar position
			if (activity.seekBar != null) {
				// Both the bar and the label get the same value; the bar's maximum was set from
				// the service duration in updateSeekBar, so the two share units.
				int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeCurrent(TimeFormatter.format(seekPosition));
			}
		} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
        	// A missing or empty text shows no_track. A real text that arrives while the service
        	// is stopped becomes empty, unless the title already shows no_track.
        	if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
            	nowPlayingText = activity.getString(R.string.no_track);
        	} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
        		if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
        			nowPlayingText = "";
        		}
        	}
        	activity.setTrackTitle(nowPlayingText);
        } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
        	// The title shows the error only when a message extra is present; otherwise the
        	// current title stays.
        	String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
        	if (errorMessage != null) {
            	activity.setTrackTitle(errorMessage);
        	}
		}
	}
}

}

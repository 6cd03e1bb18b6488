/*
 * Turns the audio service's broadcasts into updates of Audio123714's controls. Every action is
 * ignored unless activity.isSeekable() reports that the service is using this screen's playlist,
 * so playback from another playlist never moves these controls. A state change switches the play
 * and pause buttons, the progress timer and the title, and then redraws the list. Position,
 * now-playing text and error broadcasts update the seek bar and the title text.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 *  Handles broadcasts from the audio service and updates the activity's controls.
 */
public class Audio123714$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio123714 activity;
	
	public Audio123714$AudioServiceReceiver(Audio123714 newActivity)
	{
		super();
		this.activity = newActivity;
	}
	
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		String action = intent.getAction();
		
		// Make sure this playlist is actually playing
		if (activity.isSeekable()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String strState = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws IllegalArgumentException for a name the enum does not
				// define, and NullPointerException when the STATE extra is absent.
				switch (PlayerState.valueOf(strState)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// For the buttons, Preparing counts as playing, while the position and seek
					// bar are reset to the start.
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTimer();
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setPositionText("0:00");
					break;
					
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();
					
					if (activity.statusText != null) {
						// On stop the title is cleared, except when it already shows the no-track
						// text, which stays.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
					
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTimer();
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the progress timer; Preparing, Stopped
					// and Playing all stop it.
					activity.startProgressTimer();
					break;
					
				default:
					break;
				}
				
				// The list is redrawn after every state broadcast, whichever state arrived.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0, which moves the bar to the start and shows the
					// formatted zero time.
					int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setPositionText(TimeFormatter.format(position));
				}
				
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track text. Non-empty text is blanked while
				// the service is stopped, unless the status already shows the no-track text.
				if ((nowPlayingText == null) || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// Blank the text when stopped, unless the status shows the no-track text
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)
							&& (activity.statusText != null)) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				
				activity.setTrackTitle(nowPlayingText);
				
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				// An error broadcast without a message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}

/*
 * Turns player service broadcasts into screen updates on the owning activity, but only while the
 * service's playlist matches the activity's, so broadcasts about another list are ignored.
 * STATE_CHANGED sets the buttons, seek bar and time display for each PlayerState and then redraws
 * the list; POSITION_CHANGED moves the seek bar and time text; NOW_PLAYING_TEXT_CHANGED sets the
 * title; ERROR puts the message in the title. The activity creates and registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123722$AudioServiceReceiver extends BroadcastReceiver {
    final Audio123722 activity;

    public Audio123722$AudioServiceReceiver(Audio123722 audio123722) {
		this.activity = audio123722;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist needs a connected service whose playlist matches the activity's, so
        // every action is dropped before the service connects.
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = 
                    intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlayerState constant
                // name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                // Preparing takes the title from the service when it is connected, shows pause and
                // rewinds the bar and text to 0 and "0:00".
                case Preparing:

                	if(this.activity.audioService != null)
                		this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                	
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.showCurrentTime();
                    if (this.activity.seekBar != null) {
                    	this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTimeText("0:00");
                    break;

                // Playing refreshes the whole bar from the service, which also schedules the
                // one-second time updater.
                case Playing: {
                	this.activity.updateSeekBar();
                	this.activity.updatePlayPauseButtons(true);
                    this.activity.showCurrentTime();
                    break;
                }
                // Paused shows play and starts the blinking current time, which showCurrentTime
                // stops in every other state.
                case Paused:
                	this.activity.updatePlayPauseButtons(false);
                    this.activity.blinkCurrentTime();
                    break;
                // Stopped rewinds and blanks the title, unless the title already holds the
                // no_track placeholder, which is kept.
                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.showCurrentTime();
                    if ((this.activity.statusText != null)
                            && !this.activity.statusText.equals(
                            this.activity.getString(R.string.no_track))) {
                    	this.activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state so that rows can show the new state.
                BaseAdapter sla = (BaseAdapter)this.activity.getListAdapter();
                if (sla != null) {
                    sla.notifyDataSetChanged();
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // The position goes into the bar and, formatted by TimeFormatter, into the time
                // text; with no seek bar found yet, both are skipped.
                if (this.activity.seekBar != null) {
                    int seekPosition =
                        intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track placeholder. Non-empty text is
                // blanked instead when the service reports Stopped and the title is not already
                // the placeholder, which agrees with the Stopped branch above.
                if ((text == null) || (text.length() == 0)) {
                    text = this.activity.getString(R.string.no_track);
                }
                else {
                	if(this.activity.audioService != null ){
                		if(this.activity.audioService.getState() == PlayerState.Stopped)
                		{
                			if((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                			{
                				text = "";
                			}
                		}
                	}
                }
                this.activity.setTrackTitle(text);
            }
            else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast without a message leaves the title unchanged.
                String error = 
                    intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (error != null) {
                	this.activity.setTrackTitle(error);
                }
            }
        }
    }
}

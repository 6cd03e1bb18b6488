/*
 * Keeps the Audio122341 screen in step with the audio service's broadcasts. State changes set the
 * play/pause buttons, the blinking, the seek bar and the title, and then refresh the list.
 * Position changes move the seek bar and the time text, and now-playing text and error messages
 * set the title. Nothing changes unless the activity's playlist is the active one, and the
 * activity's audioService, seekBar and statusText are checked for null before use.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the UI of the activity whenever the audio service says something
 * has changed.
 */
public class Audio122341$AudioServiceReceiver extends BroadcastReceiver {
	final Audio122341 activity;
	
	public Audio122341$AudioServiceReceiver(Audio122341 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only change the UI while this activity's playlist is playing.
		if (activity.isCurrentPlaylistActive()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlayerState name, because valueOf throws on null or
				// on an unknown name.
				switch (PlayerState.valueOf(state)) {
				// A track is starting, so the title comes from the service, and the seek bar and
				// time go back to zero before any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio122341.updatePlayPauseButtonsFor(activity, true);
					Audio122341.stopBlinking(activity);
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
					
				case Playing:
					activity.updatePlaybackControls();
					Audio122341.updatePlayPauseButtonsFor(activity, true);
					Audio122341.stopBlinking(activity);
					break;
					
				// Paused sets the buttons for not playing and starts the blinking, while
				// Preparing, Playing and Stopped stop it.
				case Paused:
					Audio122341.updatePlayPauseButtonsFor(activity, false);
					Audio122341.startBlinking(activity);
					break;
					
				case Stopped:
					Audio122341.resetSeekBar(activity);
					Audio122341.updatePlayPauseButtonsFor(activity, false);
					Audio122341.stopBlinking(activity);
					
					// If the title hasn't been updated yet, remove it
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				default:
					break;
				}
		  		
		  		// Every state broadcast redraws the list, including states the switch ignores.
		  		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		  		if (adapter != null) {
		    		adapter.notifyDataSetChanged();
		  		}
			}
			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0 and moves the bar to the start.
					int pos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(Audio122341.formatTime(pos));
				}
			}
			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string. Non-empty text is blanked while
				// the service is stopped, unless the title already reads the no-track string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					PlayerState state = activity.audioService.getState();
					if (state == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
					&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}

/*
 * Turns the audio service's broadcasts into player UI updates on the activity, and acts only while
 * the service holds the activity's playlist. State changes toggle the play and pause buttons, the
 * progress ticker, the seek bar and the title, and then redraw the list rows. Position,
 * now-playing text and error broadcasts update the seek bar, the time or the title. It reads and
 * writes the activity's package-private fields directly, and the activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service and updates the player UI
 */
public class Audio123721$AudioServiceReceiver extends BroadcastReceiver {
	
	// reference
	final Audio123721 activity;
	
	/** 
	 * Constructor
	 */
	public Audio123721$AudioServiceReceiver(Audio123721 activity) {
		this.activity = activity;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// Broadcasts that arrive while the service holds another playlist, or while either side is
		// missing, are ignored entirely.
		boolean playingPlaylist = activity.isPlayingPlaylist();
		
		if (playingPlaylist) {
			
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// The state extra must be a PlayerState constant name; valueOf throws on any other
				// value, including null.
				PlayerState playerState = PlayerState.valueOf(stateValue);
				switch (playerState) {
					// Paused shows the play button and starts the ticker; Playing, Preparing and
					// Stopped stop it and make the current time visible again.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);	
						if (activity.progressTicker != null 
								&& activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Preparing:
						// Preparing takes the title from the service, shows pause and resets the
						// position display to 0 and 0:00.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);	
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again when the field was cleared.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) 
									activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no_track text.
						if (activity.statusText != null 
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The rows are redrawn after every state change because each row reflects the play
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same value sets the bar's progress and the time text, in the units of
					// the duration that updateSeekBar sets as the bar's max.
					int time = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(time);
					String text = TimeFormatter.format(time);
					activity.setCurrentTime(text);
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// An empty text becomes no_track. A non-empty text arriving while the service is
				// stopped blanks the title, unless the title currently shows no_track, in which
				// case the new text is shown.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);	
				} else {
					if (activity.audioService != null 
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// A missing error message leaves the title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}

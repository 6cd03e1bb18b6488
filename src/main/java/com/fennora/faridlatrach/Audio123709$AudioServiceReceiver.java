/*
 * Turns playback broadcasts from the audio service into updates on the Audio123709 screen. State
 * changes drive the play and pause buttons, the seek bar, the progress ticker and a list redraw.
 * Position broadcasts move the seek bar and time label, and now-playing text and error broadcasts
 * set the track title. Each broadcast is ignored unless the service holds a playlist matching the
 * activity's own, so the screen only mirrors its own list. The activity registers it in onStart
 * and unregisters it in onStop, and it reads and writes the activity's fields directly.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123709$AudioServiceReceiver extends BroadcastReceiver {
final Audio123709 activity;

public Audio123709$AudioServiceReceiver(Audio123709 activity) {
	super();
	this.activity = activity;
}

@Override
public void onReceive(Context cntxt, Intent intent) {
	String action = intent.getAction();
	// only react to broadcasts about this activity's playlist
	if (activity.isPlayingPlaylist()) {
		if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
			// check AudioService state and update button, set
			// "current song" text
			String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
			intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

			// valueOf throws for a name that is not a PlayerState and for a missing STATE extra,
			// so the service must always send a valid state name.
			switch (PlayerState.valueOf(state)) {

			case Preparing:
				// Preparing shows the pause button, stops the ticker and zeroes both the seek bar
				// and the time label before the new track has a position.
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				Audio123709.updatePlayPause(activity, true);
				Audio123709.stopBlinking(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Stopped:
				// resetSeekBar looks the seek bar up again if onStop has cleared the cached
				// reference.
				Audio123709.resetSeekBar(activity);
				Audio123709.updatePlayPause(activity, false);
				Audio123709.stopBlinking(activity);
				// The title is blanked only when it is not already the no-track placeholder, so
				// that placeholder survives a stop.
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				// updateSeekBar re-reads duration and position from the service and schedules the
				// one-second progress updater while playing.
				activity.updateSeekBar();
				Audio123709.updatePlayPause(activity, true);
				Audio123709.stopBlinking(activity);
				break;
			case Paused:
				Audio123709.updatePlayPause(activity, false);
				// Paused shows the play button and starts the progressController ticker, which the
				// other states stop again.
				Audio123709.startBlinking(activity);
				break;
			default:
				break;
			}
			// Every state broadcast redraws all rows, because the adapter's rows depend on the
			// playlist's current state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(Audio123709.formatTime(position));
			}
		} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
			if (text != null && text.length() != 0) {
				// Example: text "Song A" arrives, the service reports Stopped and the title shows
				// "Song B", so the title becomes empty rather than "Song A".
				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// The player was probably just stopped, so we
					// don't want to display the old text.
					text = "";
				}
			} else {
				// Null or empty text falls back to the no-track string.
				text = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(text);
		} else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
				&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch, and TRACK_CHANGED, though registered, changes
			// nothing; a missing message leaves the title unchanged.
			String error = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
			if (error != null) {
				activity.setTrackTitle(error);
			}
		}
	}
}
}

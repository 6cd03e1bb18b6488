/*
 * Turns AudioService broadcasts into screen updates on the Audio123841 it was built with, writing
 * that activity's fields and calling its package-level methods directly. State changes drive the
 * play and pause buttons, the time blink, the seek bar and the title. Position broadcasts move the
 * seek bar and clock, and now-playing text sets the title. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored unless the service plays this activity's playlist.
 */
public class Audio123841$AudioServiceReceiver extends BroadcastReceiver {
	final Audio123841 activity;

	public Audio123841$AudioServiceReceiver(Audio123841 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				// valueOf throws for a missing or unknown state name.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				// Preparing counts as playing for the buttons and rewinds the bar and clock to
				// zero before the new track reports any position.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayButtons(false);
					activity.stopTimeBlink();
					// The title is cleared on stop unless the no_track placeholder is showing, so
					// the placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					// updateSeekBar re-reads duration and position, and it schedules
					// progressUpdater only while the service is playing.
					activity.updateSeekBar();
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayButtons(false);
					// Paused is the only state that starts the blink; the other three states stop
					// it.
					activity.startTimeBlink();
					break;
				}
				// The list is redrawn after every state change so the rows follow the player
				// state.
				final BaseAdapter bAdapter = (BaseAdapter)activity.getListAdapter();
				if (bAdapter != null) {
					bAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop until updateSeekBar looks it up again, and a
				// position arriving then is dropped.
				if (activity.seekBar != null) {
					// A missing extra counts as position 0.
					int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newTrackName = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Non-empty text is cleared while the player is
				// stopped, unless no_track is already shown.
				if (newTrackName == null || newTrackName.length() == 0)
					newTrackName = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					newTrackName = "";
				activity.setTrackTitle(newTrackName);
			}
			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				// An error message replaces the track title.
				String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}

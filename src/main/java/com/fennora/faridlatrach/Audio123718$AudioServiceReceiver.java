/*
 * Updates the audio activity's player controls from broadcasts that the audio service sends.
 * onStart registers it for state, position, now-playing-text, track-changed and error actions, and
 * onStop unregisters it. Each broadcast is ignored unless the activity's playlist matches the
 * service's playlist. State changes drive the seek bar, the time labels, the play and pause
 * buttons and the progress timer, then redraw the list. The other actions only replace the seek
 * position or the title text.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123718$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; onReceive reads and writes this activity's package-private view and
	 * state fields directly.
	 */
	final Audio123718 activity;

	/**
	 * Default constructor
	 * @param activity The activity that owns this BroadcastReceiver
	 */
	public Audio123718$AudioServiceReceiver(Audio123718 activity) {
		this.activity = activity;
	}

	/**
	 * Reacts to broadcasts sent by the AudioService and updates the user interface as appropriate.
	 * @param context The context for this Intent
	 * @param intent The intent from the broadcast
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Without this gate, a service that is playing another activity's playlist would overwrite
		// this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
				// so the sender must always include a valid state name.
				switch (PlayerState.valueOf(playerState)) {
				// Preparing takes the title from the service and shows the pause button. It stops
				// the timer and makes the current-time view visible again, then resets the
				// position to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop sets the field to null.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// On stop the title is blanked unless it already shows the no-track text; a
					// null statusText leaves the title as it is.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Only the paused state starts the progress timer; every other handled state stops
				// it.
				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				default:
					break;
				}
				// The redraw runs after every state change so the rows can show the new state of
				// the current track.
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is applied to the seek bar as is and formatted for the time
					// label, so both use the same units as the service's duration.
					int currentPosition = intent
							.getIntExtra(
									"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// A blank text falls back to the no-track string. A non-blank text sent while the
				// service is stopped gives an empty title, unless the title already shows the
				// no-track text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
					&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, since TRACK_CHANGED is excluded. A null message
				// leaves the title unchanged.
				String errorText = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}

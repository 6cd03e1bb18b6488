/*
 * Turns AudioService broadcasts into updates of the owning Audio123717 screen: track title, play
 * and pause buttons, seek bar, elapsed time and the blinking pause indicator. Nothing happens
 * unless activity.isServicePlayingList() holds, so every broadcast is dropped while the service is
 * unbound or playing another list. The activity creates it in onStart for the five actions it
 * filters and unregisters it in onStop. It works directly on the activity's package-visible fields
 * such as audioService, seekBar and statusText.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123717$AudioServiceReceiver extends BroadcastReceiver {
	final Audio123717 activity;

	public Audio123717$AudioServiceReceiver(Audio123717 playActivity) {
		activity = playActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isServicePlayingList()) {

			// handle playback STATE_CHANGED event
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");

				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold a PlayerState constant name; valueOf throws
				// IllegalArgumentException for other text and NullPointerException when the extra
				// is missing.
				switch (PlayerState.valueOf(stateString)) {
				// Preparing already shows the pause button and shows 0:00 until POSITION_CHANGED
				// reports a position.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime(Audio123717.STOPPED_STATE_TEXT);
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopTimeBlink();
					// A stop blanks the title, except when it already shows the no-track
					// placeholder.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// updateSeekBar re-reads duration and position from the service and schedules
					// the next progress tick.
					activity.updateSeekBar();
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					break;

				case Paused:
					activity.updatePlayButtons(false);
					activity.startTimeBlink();
					break;

				default:
					break;
				}

				// Every row is redrawn so per-track state in the list follows the new player
				// state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {

				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar takes from the service duration.
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String trackTitle = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

				// A missing title shows the placeholder. A real title is still blanked while the
				// service is stopped, as in the Stopped case, unless the placeholder is on screen.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);

			} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do

			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {

				String errorMessage = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}

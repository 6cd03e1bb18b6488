/*
 * Turns audio service broadcasts into updates of the activity's controls. State changes switch the
 * play/pause buttons, seek bar, blinking time and title, then redraw the list; position broadcasts
 * move the seek bar and current time; now-playing text and error broadcasts set the title. Every
 * branch is skipped unless the activity's playlist matches the service's playlist, so broadcasts
 * about another playlist leave the screen as it is. The receiver reads and writes the activity's
 * package-private fields directly.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for the state change, position, text and error broadcasts of the
 * audio service.
 */
public class Audio123711$AudioServiceReceiver extends BroadcastReceiver {
	final Audio123711 activity;

	public Audio123711$AudioServiceReceiver(Audio123711 activity) {
		this.activity = activity;
	}

	/**
	 * Update the controls of the activity from the broadcast.
	 *
	 * @param context
	 *            Intent context for this broadcast.
	 * @param intent
	 *            Intent that was received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only react while the activity's playlist is the one being played.
		if (activity.isPlayingPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String message = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

				// A missing STATE extra, or a name that matches no PlayerState constant, makes
				// valueOf throw out of onReceive.
				switch (PlayerState.valueOf(message)) {

				// Paused shows the play button and starts the blinking time; the other states call
				// showCurrentTime, which stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// The no_track placeholder is kept; any other title is cleared once playback
					// stops.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Progress goes back to zero here, before the first POSITION_CHANGED broadcast for
				// the new track.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				default:
					break;
				}

				// Reflect changes in the list.
				BaseAdapter nextListAdapter = (BaseAdapter) activity.getListAdapter();

				// Redrawing the rows lets the list show the new state of the current track.
				if (nextListAdapter != null) {
					nextListAdapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				// The position shares its units with the seek bar maximum, which updateSeekBar
				// sets from the service duration.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

				// Empty text falls back to no_track; while stopped, other text is blanked unless
				// the title already shows no_track, as in the Stopped case.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					trackTitle = "";
				}

				activity.setTrackTitle(trackTitle);
			} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on a track change.
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");

				// A null message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

/*
 * Receives player broadcasts from the audio service and mirrors them in the activity's controls:
 * track title, play and pause buttons, seek bar, elapsed time and the progress ticker. Each event
 * is acted on only while the service is playing the activity's own playlist, which is checked once
 * per broadcast through isPlayingCurrentPlaylist. State changes arrive as enum names, position
 * changes as integers passed to TimeFormatter, and text changes as strings. After every state
 * change the list adapter is told to redraw its rows.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123849$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every branch reads and writes the activity's package-private
	 * fields through it.
	 */
	final Audio123849 activity;

	public Audio123849$AudioServiceReceiver(Audio123849 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// While the service plays another playlist, every broadcast is ignored, so this screen's
		// controls stay as they are.
		boolean processEvent = this.activity.isPlayingCurrentPlaylist();
		if (processEvent) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the extra is missing.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch (newState) {
				// A new track is starting: the title comes from the service, the pause button is
				// shown, and the seek bar and elapsed time are reset to zero.
				case Preparing:
					if (activity.audioService != null) {
						String trackTitle = activity.audioService
								.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressTimer != null)
								&& (activity.timeCurrentView != null)) {
							// The ticker started in the Paused case is stopped here and in the
							// Playing and Stopped cases, and the time view is set visible again.
							activity.progressTimer.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressTimer != null)
							&& (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView
								.setVisibility(View.VISIBLE);
					}
					break;

				// Paused starts the ticker; it keeps running until a later Preparing, Playing or
				// Stopped broadcast, or onDestroy, stops it.
				case Paused:
					activity
							.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer
								.start();
					}
					break;

				case Stopped:
					// The seek bar field is cleared in onStop, so it is looked up again before
					// being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity
							.updatePlayPauseButtons(false);
					if ((activity.progressTimer != null)
								&& (activity.timeCurrentView != null)) {
							activity.progressTimer.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}

					// On stop the title is cleared unless it already shows the no-track text;
					// statusText holds whatever setTrackTitle last received.
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				default:
					break;
				}
				// Redraws the rows after any state change so their highlighting follows playback.
				BaseAdapter playlistAdapter = (BaseAdapter) (activity
						.getListAdapter());
				if (playlistAdapter != null) {
					playlistAdapter.notifyDataSetChanged();
				}
			} else if
					("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					// The seek position is used both as the bar's progress and, formatted by
					// TimeFormatter, as the elapsed-time text.
					activity.seekBar.setProgress(seekPosition);
					String timeText = TimeFormatter.format(seekPosition);
					activity.setTimeCurrent(timeText);
				}
			} else if
					("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED"
							.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Non-empty text is replaced by
				// an empty title while the service is stopped, unless the title currently shows
				// the no-track string.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
					&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// Error broadcasts put their message in the title; a broadcast without a message
				// changes nothing.
				if (errorMessage != null) {
					activity
							.setTrackTitle(errorMessage);
				}
			}
		}
	}

}

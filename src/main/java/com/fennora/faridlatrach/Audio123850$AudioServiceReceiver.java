/*
 * Updates the owning Audio123850 screen's playback controls from AudioService broadcasts, but only
 * while the screen's playlist matches the service's playlist. STATE_CHANGED switches the
 * play/pause buttons and resets the seek bar and time text, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and the current time. NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the track title. The receiver reads and writes the activity's package-visible fields
 * directly, and the activity registers and unregisters it in onStart and onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A BroadcastReceiver that listens for and responds to messages from the
 * AudioService. Used to update the UI (displayed title, progress values and
 * play/pause buttons) as the audio state changes.
 */
public class Audio123850$AudioServiceReceiver extends BroadcastReceiver {

	final Audio123850 activity;

	public Audio123850$AudioServiceReceiver(Audio123850 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Audio123850 activity = this.activity;

		// Broadcasts about some other playlist are dropped, so this screen never shows another
		// list's progress.
		if (activity.isPlayingPlaylist()) {

			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				int type = intent.getIntExtra(
						"com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// STATE must name a PlayerState constant; Enum.valueOf throws for any other
				// string, null included.
				switch (PlayerState.valueOf(state)) {
					// The blink timer is stopped and the time view forced visible so a blink cycle
					// cannot leave the time hidden once a track starts.
					case Preparing : {

						AudioService player = activity.audioService;
						if (player != null) {
							activity.setTrackTitle(player.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null
								&& activity.timeCurrentView != null) {
							activity.progressTimer
									.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					}
					case Playing : {
						activity.refreshPlaybackControls();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null
								&& activity.timeCurrentView != null) {
							activity.progressTimer
									.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Starts blinking the current time while paused; the other states stop it
					// again.
					case Paused : {
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null)
							activity.progressTimer.start();
						break;
					}
					case Stopped : {
						// onStop nulls seekBar, so it is looked up again before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");

						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null
								&& activity.timeCurrentView != null) {
							activity.progressTimer
									.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						// The title is kept when it is null or already the no-track text; any
						// other title is blanked.
						if (activity.statusText == null
								|| activity.statusText
										.equals(activity.getString(R.string.no_track)))
							break;
						activity.setTrackTitle("");
						break;
					}
				}

				// Rows are redrawn because the playing state is shown per row.
				final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Without a seek bar the position is ignored, time text included.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}

			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A real text that arrives
				// while the service is Stopped, with a title other than no-track already shown,
				// becomes "" instead.
				if (nowPlayingText == null
						|| nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					AudioService player = activity.audioService;
					if (player != null
							&& player.getState() == PlayerState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText
										.equals(activity.getString(R.string.no_track)))
							nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			}

			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do here
			}

			else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title unchanged.
				String errorMessage = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies playback broadcasts from AudioService to the activity's views. Registered in onStart and
 * unregistered in onStop.
 */
public class Audio123821$AudioServiceReceiver extends BroadcastReceiver {

	final Audio123821 activity;

	public Audio123821$AudioServiceReceiver(Audio123821 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored while the service holds a different playlist.
		if (!activity.isPlayingPlaylist()) {
			// Ignore broadcasts from the audio service when
			// it's playing something other than our playlist.
		} else if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
			intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
			// valueOf throws for a missing or unknown state name.
			PlayerState state = PlayerState.valueOf(stateStr);
			switch (state) {
			// Paused starts the loading indicator; Playing, Preparing and Stopped stop it and show
			// the current time again.
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressTicker != null) {
					activity.progressTicker.start();
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				if ((null != activity.progressTicker) && (activity.timeCurrentView != null)) {
					activity.progressTicker.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				break;
			case Preparing:
				if (null != activity.audioService) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if ((null != activity.progressTicker) && (activity.timeCurrentView != null)) {
					activity.progressTicker.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				break;
			case Stopped:
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (null != activity.seekBar) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				activity.updatePlayPauseButtons(false);
				if ((null != activity.progressTicker) && (activity.timeCurrentView != null)) {
					activity.progressTicker.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				// Blanks the title after a stop, unless it already reads no_track.
				if ((activity.statusText != null)
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			default:
				break;
			}
			// The list is redrawn after every state change so rows can reflect it.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
			// seekBar is null after onStop, so positions arriving then are dropped.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent(TimeFormatter.format(position));
			}
		} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
			// Empty text shows no_track. While the service is stopped and a real title is shown,
			// the text is blanked instead.
			if ((null == text) || (text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			} else {
				if ((null != activity.audioService)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (null != activity.statusText)
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			}
			activity.setTrackTitle(text);
		} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
			String errorMsg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
			if (null != errorMsg) {
				activity.setTrackTitle(errorMsg);
			}
		}
	}
}

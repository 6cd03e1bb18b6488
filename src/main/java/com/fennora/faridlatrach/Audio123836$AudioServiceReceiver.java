/*
 * Applies player broadcasts to the activity's controls. Every broadcast is ignored unless the
 * service holds the activity's playlist. State changes switch the play/pause buttons, time
 * blinking and title. Position changes move the seek bar and time text, title-text changes set the
 * title, and errors show their message.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

//  Broadcasts from AudioService
public class Audio123836$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor. The activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Audio123836 activity;

	public Audio123836$AudioServiceReceiver(Audio123836 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts about another playlist leave the screen unchanged, so the controls only ever
		// reflect this playlist.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				// valueOf throws for a missing or unknown state name.
				final PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Pause appears only if the service still plays this playlist, as
					// updatePlayPauseButtons checks.
					Audio123836.refreshPlayPauseButtons(activity, true);
					Audio123836.stopTimeBlinking(activity);
			        if (activity.seekBar != null) {
			            activity.seekBar.setProgress(0);
			        }
		    		final String zeroSecondsText = "0:00";
			        activity.setCurrentTime(zeroSecondsText);
					break;
				case Stopped:
					Audio123836.resetSeekBar(activity);
					Audio123836.refreshPlayPauseButtons(activity, false);
					Audio123836.stopTimeBlinking(activity);
					// Keeps the no_track placeholder on screen; any other title is blanked.
					if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						final String emptyTitle = "";
						activity.setTrackTitle(emptyTitle);
					}
					break;
				case Playing:
					activity.updateSeekBar();
					Audio123836.refreshPlayPauseButtons(activity, true);
					Audio123836.stopTimeBlinking(activity);
					break;
				case Paused:
					Audio123836.refreshPlayPauseButtons(activity, false);
					// Paused starts the ticker that blinks the current time; every other state
					// stops it and leaves the time visible.
					Audio123836.startTimeBlinking(activity);
					break;
				default:
					break;
				}
				// Redraw so row markers follow the new player state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0, which resets the bar. The units match the
					// maximum that updateSeekBar takes from the service duration.
					final int seekMsec = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekMsec);
					final String currentTime = Audio123836.formatTime(seekMsec);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newTitle = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. While stopped, a real title already on screen is
				// cleared instead of replaced.
				if (newTitle == null || newTitle.length() == 0) {
					newTitle = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null 
						&& activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null 
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							newTitle = "";
						}
					}
				}
				activity.setTrackTitle(newTitle);
			} else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
					&& "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				final String errorStatus = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorStatus != null) {
					activity.setTrackTitle(errorStatus);
				}
			}
		}
	}
}

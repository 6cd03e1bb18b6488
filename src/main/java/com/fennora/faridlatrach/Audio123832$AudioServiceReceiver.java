package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * updates the now-playing views from audio service broadcasts; registered only between onStart and
 * onStop
 */
public class Audio123832$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio123832 activity;

	public Audio123832$AudioServiceReceiver(Audio123832 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// only react while the service is playing this activity's playlist
		if (activity.isPlayingPlaylist()) {
			// if it's a state change broadcast
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				// get extras from the intent
				String stateText = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				// PlayerState.valueOf below throws on a missing or unknown STATE extra, so the
				// service must send a constant's name
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

				// update button state
				switch (PlayerState.valueOf(stateText)) {
					case Preparing:
							// show the track's title
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}

							activity.updatePlayPauseButtons(true);

							// the blinking stops only once the current time view has been looked
							// up
							if (activity.timeUpdater != null && activity.timeCurrent != null) {
								// stop the time blinking
								activity.timeUpdater.stop();
	
								// show the current time
								activity.timeCurrent.setVisibility(View.VISIBLE);
							}

							// clear the progress bar
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}

							activity.setTimeCurrent("0:00");
						break;
						
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						// blink the current time
						if (activity.timeUpdater != null) {
							activity.timeUpdater.start();
						}
	
						break;
	
					case Playing:	
							// re-reads duration and position and schedules progressRunnable again
							activity.refreshPlaybackControls();
							activity.updatePlayPauseButtons(true);
	
							if (activity.timeUpdater != null && activity.timeCurrent != null) {
								// stop the time blinking
								activity.timeUpdater.stop();
	
								// show the current time
								activity.timeCurrent.setVisibility(View.VISIBLE);
							}
						break;
	
					case Stopped:
						// seekBar is nulled in onStop, so it is looked up again before the reset
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
	
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
	
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
	
						if (activity.timeUpdater != null && activity.timeCurrent != null) {
							// stop the time blinking
							activity.timeUpdater.stop();
	
							// show the current time
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
	
						// if the old title was set
						String no_track = activity.getString(R.string.no_track);
						// the no_track placeholder is kept; any other title is cleared
						if (activity.statusText != null && !activity.statusText.equals(no_track)) {
							// clear the view
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				// refresh the list's button state
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					// rows are redrawn after every state change so each row shows the new state
					adapter.notifyDataSetChanged();
				}
			}

			// if it's a position changed broadcast
			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				// if we have a progress bar
				if (activity.seekBar != null) {
					// update the position
					int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					// a POSITION_CHANGED broadcast without the extra resets progress to 0
					activity.seekBar.setProgress(seekPosition);

					// update the current time view
					String time = TimeFormatter.format(seekPosition);
					activity.setTimeCurrent(time);
				}
			}

			// if it's a now playing text changed broadcast
			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

				// if there is no text, use the default
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					// empty text becomes no_track; non-empty text is blanked while the service is
					// stopped and a title other than no_track is showing
					nowPlayingText = activity.getString(R.string.no_track);
				}

				// if the service is stopped
				else if (activity.audioService != null
					&& activity.audioService.getState() == PlayerState.Stopped) {
					// if a title other than the default is shown, clear it
					String newNowPlayingText = activity.getString(R.string.no_track);
					if (activity.statusText != null && !activity.statusText.equals(newNowPlayingText)) {
						nowPlayingText = "";
					}
				}

				// update the view
				activity.setTrackTitle(nowPlayingText);
			}

			// if it's a track changed broadcast
			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			}

			// if it's an error broadcast
			else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorText != null) {
					// update the status view
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}

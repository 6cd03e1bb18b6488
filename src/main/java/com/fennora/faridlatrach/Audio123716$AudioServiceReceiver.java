/*
 * Turns the audio service's broadcasts into updates of the activity's player screen. Nothing
 * happens unless the activity's playlist matches the one the service holds. When it does, the
 * action picks a branch. State changes reset or refresh the seek bar, the play/pause buttons and
 * the blinking time label, then redraw the list. Position changes move the seek bar and time text,
 * and now-playing text and error messages replace the track title. The receiver reads and writes
 * the activity's package-visible fields directly, so each view may still be null and is checked
 * first.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123716$AudioServiceReceiver extends BroadcastReceiver {
	final Audio123716 activity;
	
	public Audio123716$AudioServiceReceiver(Audio123716 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123716 activity = this.activity;
		String action = intent.getAction();
		// Keeps a service that is playing some other playlist from repainting this screen; this
		// also returns false while the service is not bound.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// valueOf throws for a name that is not a PlayerState constant and for a missing
				// extra, so the sender must always put a constant name in this extra.
				PlayerState state = PlayerState.valueOf(stateName);
				switch(state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseVisibility(true);
					// Stopping the ticker and forcing the time label visible means it cannot be
					// left hidden partway through a blink once playback is no longer paused.
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseVisibility(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused is the only state that starts the blink ticker; Preparing, Playing and
				// Stopped stop it.
				case Paused:
					activity.updatePlayPauseVisibility(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Stopped:
					// onStop clears the seekBar field, so it is looked up again before being reset
					// to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseVisibility(false);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it shows something other than the no-track
					// string, so that message survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Redraws the rows after any state change so the list reflects the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// One value serves as both seek bar progress and the formatted elapsed time,
					// so it must use the same unit as the seek bar maximum, which updateSeekBar
					// takes from getDuration.
					int progress = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setCurrentTimeText(TimeFormatter.format(progress));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track string. A non-empty text is blanked
				// when the service is stopped and the title shows something other than no-track.
				if (message == null || message.length() == 0) {
					message = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlayerState playerState = activity.audioService.getState();
					if (playerState == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Stopped and status message is not blank
							message = "";
						}
					}
				}
				activity.setTrackTitle(message);
			} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do for track changes
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}

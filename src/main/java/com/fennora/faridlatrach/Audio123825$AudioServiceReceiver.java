/*
 * Turns audio service broadcasts into updates of the owning screen's controls, but only while the
 * service holds a playlist matching this screen's playlist; otherwise every broadcast is ignored.
 * State changes set the play and pause buttons, the blinking time view and the seek bar, then
 * redraw the list rows. Position changes move the seek bar and the time text. Now-playing text and
 * errors replace the track title. The receiver reads and writes the activity's package-visible
 * fields directly, and the activity registers it in onStart() and removes it in onStop().
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts sent by the audio service and updates the activity's controls.
 */
public class Audio123825$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields and views every branch below reads and writes.
	 */
	final Audio123825 activity;

	public Audio123825$AudioServiceReceiver(Audio123825 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingFromPlaylist() is false while the service is unbound, while the screen has no
		// playlist, or while the service plays a playlist that doesn't match this one, so such
		// broadcasts leave this screen untouched.
		if (activity.isPlayingFromPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant and NullPointerException when the extra is missing, so the
				// sender must put a constant's exact name here.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				// Preparing shows the pause button ahead of actual playback, stops the blink and
				// resets the position display to 0:00 for the coming track.
				case Preparing:
					if (activity.audioService != null) {
						String track = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(track);
					}

					// Passing true shows pause rather than play only when isPlayingFromPlaylist()
					// holds, which the guard above has already established.
					activity.updatePlayPauseButtons(true);

					// After the ticker stops, the view is forced visible so the time text is not
					// left in whatever phase the blink had reached.
					if (activity.blinkTicker != null && activity.blinkView != null) {
						activity.blinkTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// onStop() nulls the cached seek bar, so it is looked up again here before
					// being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.blinkTicker != null && activity.blinkView != null) {
						activity.blinkTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}

					// statusText holds the last text passed to setTrackTitle(), so a title that
					// already reads no_track is kept and any other title is blanked.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// clear the status unless it already shows "no track"
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// refreshPlayerUi() re-reads duration and position from the service and
					// schedules the one-second position updater while audio plays.
					activity.refreshPlayerUi();
					activity.updatePlayPauseButtons(true);

					if (activity.blinkTicker != null && activity.blinkView != null) {
						activity.blinkTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTicker != null) {
						activity.blinkTicker.start();
					}
					break;
				default:
					break;
				}

				// Redrawing the rows lets each row show the new playback state; the adapter set by
				// updateList() is a PlaylistAdapter, a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is null after onStop() until refreshPlayerUi() runs, and such
				// updates are dropped.
				SeekBar seekBar = activity.seekBar;
				if (seekBar != null) {
					// The position uses the same units as the seek bar's maximum, which
					// refreshPlayerUi() takes from getDuration().
					int newPos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					seekBar.setProgress(newPos);
					activity.setCurrentTime(TimeFormatter.format(newPos));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// A missing or empty text extra shows the no_track string.
				String track = activity.getString(R.string.no_track);

				String newTrack = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				if ((newTrack != null) && (newTrack.length() != 0)) {
					track = newTrack;

					// Example: the service is stopped and the title reads "Song A", so the new
					// text is dropped and the title is blanked; if the title already reads
					// no_track, the new text replaces it.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// while stopped, clear the status unless it already shows "no track"
						track = "";
					}
				}

				activity.setTrackTitle(track);
			} else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

/*
 * Turns audio service broadcasts into updates of the owning activity's controls. Nothing happens
 * unless the activity's playlist is the one the service is playing. A state change switches the
 * play/pause buttons, the paused-time blink timer and the seek bar, then redraws the list rows. A
 * position broadcast moves the seek bar and the time text, and now-playing text or error
 * broadcasts set the title. The receiver reads and writes the activity's package fields directly.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for the audio service. When a broadcast notification comes from the audio service, depending on the notification, the method
 * (e.g. play, stop) can change the state of the buttons shown.
 */
public class Audio123805$AudioServiceReceiver extends BroadcastReceiver {

	final Audio123805 activity;

	/**
	 * @param baseActivity
	 */
	public Audio123805$AudioServiceReceiver(Audio123805 baseActivity) {
		super();
		activity = baseActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When another playlist is playing, every broadcast is dropped, so its progress never
		// moves this activity's seek bar or title.
		if (activity.isPlaylistPlaying()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.stopBlinkingTime();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinkingTime();
					// On stop the title is blanked, unless it already shows the no_track text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinkingTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinkingTime();
					break;
				default:
					break;
				}

				// Runs after every state change so that the rows can redraw their playing, paused
				// or stopped marks.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String cs = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. Non-empty text is blanked when the
				// service is stopped and the title isn't no_track, which matches the Stopped case
				// above.
				if (cs == null || cs.length() == 0) {
					cs = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						cs = "";
					}
				}

				activity.setTrackTitle(cs);
			}
			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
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

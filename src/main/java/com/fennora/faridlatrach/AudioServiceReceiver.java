/*
 * Turns the audio service's broadcasts into updates of an Audio123824's playback controls: player
 * state changes, seek position, now-playing text and errors. The activity registers it in onStart
 * and unregisters it in onStop. It reads and writes that activity's package-private fields and
 * methods directly. Broadcasts are ignored entirely unless the service is playing the activity's
 * own playlist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio123824 audio;

	public AudioServiceReceiver(Audio123824 audio) {
		super();
		this.audio = audio;
	}	
	
	// Updates the playback controls from the audio service's broadcasts
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked first, so updates for another playlist never touch this screen.
		if (audio.isPlayingFromPlaylist()) {
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no constant; states not
				// listed in the switch skip it and only redraw the list.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Playing:
					// Update UI for newly playing track					
					audio.updateSeekBar();					

					audio.updatePlayPauseButtons(true);
					if (audio.timeUpdater != null) {
						if (audio.timeCurrentView != null) {
							audio.timeUpdater.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					audio.updatePlayPauseButtons(false);
					if (audio.timeUpdater != null) {
						// While paused the ticker runs; the playing, stopped and preparing states
						// stop it and make the current-time view visible again.
						audio.timeUpdater.start();
					}
					break;
				case Stopped:
					// Reset controls when stopped
					if (audio.seekBar == null) {
						audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
					}
					SeekBar seek = audio.seekBar;
					if (seek != null) {						
						seek.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					audio.updatePlayPauseButtons(false);
					if (audio.timeUpdater != null) {
						if (audio.timeCurrentView != null) {
							audio.timeUpdater.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					
					// Clear the status text unless it shows the no-track message
					if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
						audio.setTrackTitle("");
					}
					break;
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					audio.updatePlayPauseButtons(true);
					if (audio.timeUpdater != null) {
						if (audio.timeCurrentView != null) {
							audio.timeUpdater.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}					
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");					
					break;
				}
				
				// Update list to show the current track
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while the seek bar reference is null, e.g. after
				// onStop cleared it.
				if (audio.seekBar != null) {
					int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While the player is stopped, new text is replaced
				// with an empty title unless the status currently shows no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = audio.getString(R.string.no_track);
				} else if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				audio.setTrackTitle(nowPlaying);
			} else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (msg != null) {
					audio.setTrackTitle(msg);
				}
			}
		}
	}
}

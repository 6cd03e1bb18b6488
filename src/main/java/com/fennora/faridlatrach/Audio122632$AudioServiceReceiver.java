/*
 * Turns player-service broadcasts into updates of the activity's controls: play and pause buttons,
 * seek bar, elapsed time, ticker and track title. An action is handled only while the activity's
 * playlist matches the one the bound service holds, so a service busy with another list leaves
 * this screen alone. STATE_CHANGED ends by telling the list adapter its data changed so rows
 * redraw with the new state. POSITION_CHANGED and NOW_PLAYING_TEXT_CHANGED touch only the seek
 * bar, the time or the title.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122632$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio122632 activity;	

	public Audio122632$AudioServiceReceiver(Audio122632 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		PlayerState newState;
		String newStateString;
		String action = intent.getAction();

		// False when the service is unbound or no playlist is loaded, which drops every broadcast.
		if (activity.isPlayingPlaylist())
		{
			if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
			{
				newStateString = intent
						.getStringExtra("com.fennora.faridlatrach.extra.STATE");
				intent.getIntExtra(
						"com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState, and NullPointerException when the extra is missing.
				newState = PlayerState.valueOf(newStateString);

				switch (newState)
				{
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTicker();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTicker();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the ticker; Preparing, Playing and
						// Stopped all stop it.
						activity.startTicker();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTicker();
						// The title is cleared only when it is not already the no-track text, so
						// that message survives a stop.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED"
					.equals(action))
			{
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra(
							"com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action))
			{
				String nowPlaying = intent
						.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Non-empty text is blanked
				// when the service is stopped and the title is something other than no-track; for
				// example, text "Song" arriving after a stop while the title is "Old" leaves the
				// title empty.
				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}
				else
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlaying);

			}
			else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent
						.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

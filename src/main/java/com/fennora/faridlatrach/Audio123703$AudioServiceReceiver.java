package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Keeps the activity's player controls in step with broadcasts from the audio service. It covers
 * playback state changes, seek position updates, now-playing text and errors, and turns each into
 * calls on the activity's seek bar, time label, title and play/pause buttons. Every broadcast is
 * dropped unless the service is playing the activity's own playlist. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
public class Audio123703$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio123703 activity;

    public Audio123703$AudioServiceReceiver(Audio123703 audio123703)
    {
        super();
        activity = audio123703;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingPlaylist needs a connected service whose playlist matches the activity's
        // playlist, so broadcasts about another playlist never touch these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");

                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is missing or is not a PlayerState name,
                // so every STATE_CHANGED broadcast must carry a valid name.
                PlayerState playerState = PlayerState.valueOf(stateString);

                switch (playerState) {
                case Preparing:
                    // Preparing shows the pause button and a zeroed position at once, before the
                    // track reports any progress.
                    if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // On stop the title is blanked unless it already shows the no-track text, so
                    // that placeholder stays visible.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) activity.setTrackTitle("");
                    break;

                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;

                default:
                    break;
                }
                // Row views are redrawn after every state change, whichever case ran, so the list
                // matches the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) adapter.notifyDataSetChanged();

            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0, which resets the bar and shows "0:00".
                    int pos = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no-track string. Otherwise, text that arrives
                // while the service is stopped and the title shows something other than no-track
                // is replaced by an empty title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) text = "";

                activity.setTrackTitle(text);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                // No action
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");

                // A null message leaves the current title untouched.
                if (msg != null) activity.setTrackTitle(msg);
            }
        }
    }
}

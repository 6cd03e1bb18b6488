/*
 * Turns the audio service's broadcasts into updates of the owning Audio123696 screen. State
 * changes switch the play/pause buttons, progress blink, seek bar and title, then redraw the list.
 * Position changes move the seek bar and the current-time label, now-playing text changes set the
 * title, and errors show their message as the title. Nothing happens unless the activity's
 * playlist matches the one the service holds, so a service busy with another playlist never
 * changes this screen. The activity creates and registers the receiver in onStart and unregisters
 * it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for changes to the audio service.
 */
public class Audio123696$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen that every update is written to; its fields audioService, seekBar and statusText
     * are read directly and may be null.
     */
    final Audio123696 activity;

    public Audio123696$AudioServiceReceiver(Audio123696 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service holding a playlist that matches the activity's;
        // when it is false, every action is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException if the state extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                // Preparing means a new track is starting, so the title is re-read from the
                // service and the seek bar and time label go back to zero. Passing true to
                // showPlayPause shows pause and hides play.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(
                            activity.audioService.getNowPlayingText());
                    }
                    Audio123696.showPlayPause(activity, true);
                    Audio123696.stopProgressBlink(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    // updateSeekBar re-reads duration and position from the service and schedules
                    // the one-second progress updater while playing.
                    activity.updateSeekBar();
                    Audio123696.showPlayPause(activity, true);
                    Audio123696.stopProgressBlink(activity);
                    break;
                // Stopped resets progress to 0:00, shows play and stops the blink. The title is
                // cleared unless it is null or already the "no track" text.
                case Stopped:
                    Audio123696.resetProgress(activity);
                    Audio123696.showPlayPause(activity, false);
                    Audio123696.stopProgressBlink(activity);
                    if (activity.statusText == null || activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                        // Keep a missing or "no track" status text
                    } else {
                        activity.setTrackTitle("");
                    }
                    break;
                // Paused shows the play button and starts the ticker that blinks the current-time
                // label.
                case Paused:
                    Audio123696.showPlayPause(activity, false);
                    Audio123696.startProgressBlink(activity);
                    break;
                default:
                    break;
                }

                // The list is redrawn after every state change so the rows pick up the new state;
                // the cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra(
                            "com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    // The position goes both to the seek bar progress and, through formatTime, to
                    // the label. It is in the same units as the seek bar max, which updateSeekBar
                    // takes from getDuration.
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio123696.formatTime(pos));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                        action)) {
                String text = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the "no track" string, which the Stopped case
                // and the else branch below treat as text to keep.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                            activity.audioService.getState()
                            == PlayerState.Stopped &&
                            activity.statusText != null
                            && ! activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                        // Once stopped, the status text is cleared unless it
                        // shows "no track".
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
                    && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches here; a TRACK_CHANGED broadcast matches none of
                // the branches.
                String message = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

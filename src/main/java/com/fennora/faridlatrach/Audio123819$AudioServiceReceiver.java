/*
 * Turns player-service broadcasts into screen updates on the Audio123819 activity given to its
 * constructor. Nothing happens unless the activity's playlist matches the one the service holds.
 * STATE_CHANGED drives the seek bar, elapsed time, play and pause buttons, progressTicker and
 * title, then redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR update the
 * seek bar and time, or the title. The receiver keeps no state of its own and writes straight into
 * the activity's package-visible fields.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123819$AudioServiceReceiver extends BroadcastReceiver {

    final Audio123819 activity;

    public Audio123819$AudioServiceReceiver(Audio123819 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // A service playing some other playlist therefore never moves this screen's seek bar,
        // buttons or title.
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws when the state extra is missing or is not the name of a
                // PlayerState constant, so the sender must always supply a valid state name.
                switch (PlayerState.valueOf(playerState)) {
                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again here
                        // before being reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Stopping clears the title, except when it already reads no_track, so
                        // that message stays on screen.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // The outer check guarantees isPlayingPlaylist, so
                        // updatePlayPauseButtons(true) shows the pause button while the track is
                        // being prepared.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        // updateProgress reads the position and duration from the service and,
                        // while it is playing, schedules the next seek bar update.
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            // Paused is the one state that starts progressTicker; Stopped,
                            // Preparing and Playing stop it and show the time view again.
                            activity.progressTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after each state broadcast so rows can reflect the new
                // player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateProgress takes from the service's duration; a missing extra counts as
                    // 0.
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Audio item changed
                String text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text is blanked while the service is
                // stopped and the title is not no_track, matching what the Stopped branch shows;
                // for example, a track name arriving after a stop yields an empty title.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlayerState state = activity.audioService.getState();
                        if ((state == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // A missing error message leaves the title as it was.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }

    }

}

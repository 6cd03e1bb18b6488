/*
 * Turns playback broadcasts from the audio service into updates of the list activity's title, play
 * and pause buttons, seek bar, elapsed time and time ticker. Every action is ignored unless
 * isPlayingThisPlaylist reports that the service holds the activity's playlist. The receiver reads
 * and writes the activity's package-visible fields (seekBar, statusText, progressTicker,
 * currentTimeView) directly, so those fields can be null at any point and are checked before each
 * use. The activity creates and registers it in onStart and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123852$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Owning activity, fixed at construction; every handler reaches the views and the service
     * through it.
     */
    final Audio123852           activity;

    public Audio123852$AudioServiceReceiver(final Audio123852 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Evaluated once per broadcast; when false nothing below runs, not even the adapter
        // refresh.
        boolean playingThis = activity.isPlayingThisPlaylist();

        if (playingThis) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that PlayerState does
                // not declare, and NullPointerException when the state extra is absent.
                PlayerState playerState = PlayerState.valueOf(state);

                switch (playerState) {
                // A new track is loading: show its title, show the pause button, stop the ticker
                // and reset the position to zero.
                case Preparing:

                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // Passing true shows pause only because the isPlayingThisPlaylist check above
                    // already passed; updatePlayPauseButtons repeats that check itself.
                    activity.updatePlayPauseButtons(true);

                    // The ticker is stopped and the time view is forced visible, in case the
                    // ticker left it hidden.
                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeCurrent("0:00");
                    break;

                // refreshSeekBar reloads the max, position and total time from the service and
                // schedules progressUpdater while the service is playing.
                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    break;

                // Starts the ticker, which runs until a Preparing, Playing or Stopped broadcast, a
                // playlist reload or onDestroy stops it.
                case Paused:
                    activity.updatePlayPauseButtons(false);

                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }

                    break;

                case Stopped:

                    // onStop clears seekBar, so the bar is looked up again before it is reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeCurrent("0:00");
                    activity.updatePlayPauseButtons(false);

                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked on stop unless it already shows the no-track text, so
                    // that placeholder stays on screen.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");                            
                    }

                    break;
                }

                // Rows are redrawn after every state change so the list reflects the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null, which is the case after
                // onStop until refreshSeekBar finds the bar again.
                if (activity.seekBar != null) {
                    // The position uses the same units as the service duration that refreshSeekBar
                    // passes to setMax, so it maps straight onto the bar and into the m:ss text.
                    int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String displayText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

                // Missing or empty text falls back to the no-track string; non-empty text is
                // blanked while the service is stopped and the title is not the placeholder, which
                // matches the Stopped case above.
                if (displayText == null || displayText.length() == 0) {
                    displayText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() ==
                        PlayerState.Stopped && activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    displayText = "";
                }

                activity.setTrackTitle(displayText);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {                
                // Only a non-null message replaces the title; buttons and seek bar keep their
                // state.
                String errMsg = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");

                if (errMsg != null) {
                    activity.setTrackTitle(errMsg);
                }
            }            
        }
    }
}

/*
 * Turns broadcasts from the audio service into updates on the Audio123851 screen that created this
 * receiver. onReceive acts only when that screen's playlist matches the service's playlist. It
 * then dispatches on the action. State changes drive the play and pause buttons, the seek bar, the
 * time blinking and the list highlight. Position changes move the seek bar and the current-time
 * text. Now-playing text and error messages replace the track title. Every UI change goes through
 * the fields and methods of the activity passed to the constructor.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123851$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen whose views and service reference are updated. onReceive uses it without a null
     * check, so the constructor must be given a non-null activity.
     */
    final Audio123851 activity;

    public Audio123851$AudioServiceReceiver(final Audio123851 activity) {
        super();
        this.activity = activity;
    }

    /**
     * This method is called when we receive an Intent broadcast.
     * @param context The Context in which the receiver is
     * running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();

        // The service broadcasts for whatever playlist it is playing. When another playlist is
        // active, every action is dropped so this screen's controls stay as they are.
        if (activity.isPlayingOurPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stateName)) {
                    // A new track is loading. The title is taken from the service, the pause
                    // button is shown, and the seek bar and time are rewound to the start before
                    // playback begins.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    // The title is blanked only when it holds something other than the "no track"
                    // string, so that placeholder stays on screen once it is showing.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Get rid of old title.
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;

                    // Paused shows the play button and starts the ticker that blinks the current
                    // time. Every other state stops that blinking.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;

                    default:
                        break;
                }

                // Update the highlighted item in the list.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Each state change redraws the list, so the row highlight follows the service's
                // current track.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same value sets both the seek bar progress and the formatted time text.
                    // A broadcast without the extra moves both to 0.
                    int secondOffset =
                        intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(secondOffset);
                    activity.setCurrentTime(TimeFormatter.format(secondOffset));
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // Non-empty text is still replaced with "" when the service is stopped and the
                    // title shows something other than the "no track" string, matching the Stopped
                    // case. Empty or missing text shows the "no track" string instead.
                    if ((activity.audioService != null) &&
                             (activity.audioService.getState() ==
                                PlayerState.Stopped) &&
                             (activity.statusText != null) &&
                             !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Get rid of old title.
                        nowPlayingText = "";
                    }
                }
                else {
                    // make sure something shows up
                    nowPlayingText =
                        activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the current title unchanged.
                String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

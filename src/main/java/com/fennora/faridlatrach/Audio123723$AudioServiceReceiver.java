/*
 * Turns the player service's broadcasts into screen updates on the Audio123723 activity passed to
 * the constructor. The activity registers it in onStart for the STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR actions, and unregisters it
 * in onStop. It reads and writes the activity's package-visible fields (seekBar, statusText,
 * audioService) directly. It also calls the activity's static helpers to blink, stop blinking or
 * reset the current-time label and the seek bar.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123723$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio123723 activity;

    public Audio123723$AudioServiceReceiver(Audio123723 tabsActivity)
    {
        activity = tabsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every action is dropped unless the bound service is playing this activity's playlist.
        // isPlayingCurrentPlaylist is false while audioService or playlist is null, so nothing
        // happens before the service is bound.
        if (activity.isPlayingCurrentPlaylist()) {

            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {

                String playerState = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant. valueOf throws
                // IllegalArgumentException for any other name and NullPointerException when the
                // extra is missing.
                switch (PlayerState.valueOf(playerState)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    // Preparing counts as playing, so the pause button shows while the track
                    // loads.
                    activity.updatePlayPauseButtons(true);
                    Audio123723.stopTimeBlinking(activity);

                    // The duration is not known yet.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // Position and label start again from zero; updateSeekBar sets the real
                    // maximum once the service has a track.
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    Audio123723.resetSeekBar(activity);
                    activity.updatePlayPauseButtons(false);
                    Audio123723.stopTimeBlinking(activity);
                    // The title is blanked only when a real title is shown, so an existing
                    // no_track message stays on screen after a stop.
                    if ((activity.statusText != null) &&
                         !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    Audio123723.isStateLoggingEnabled();
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    Audio123723.stopTimeBlinking(activity);
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    Audio123723.startTimeBlinking(activity);
                    break;

                default:
                    break;
                }

                // After any state change, the rows are redrawn so they show the new state. The
                // cast expects the PlaylistAdapter set by updateListAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seek bar
                if (activity.seekBar != null) {
                    // The position uses the same units as the maximum that updateSeekBar takes
                    // from getDuration. A missing extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    Audio123723.isPositionLoggingEnabled();
                }

            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio123723.isTextLoggingEnabled();
                String trackTitle =
                          intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string. A real text is replaced by
                // "" when the service is stopped and a title other than no_track is already shown,
                // so a stopped player does not show stale now-playing text.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                      (activity.audioService.getState() == PlayerState.Stopped) &&
                      (activity.statusText != null) &&
                      !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);

            } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
                    && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

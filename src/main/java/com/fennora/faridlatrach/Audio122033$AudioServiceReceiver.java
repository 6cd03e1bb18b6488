/*
 * Copies player broadcasts into Audio122033's controls, but only while isPlayingPlaylist() shows
 * that the service holds the activity's playlist; every other broadcast is dropped. STATE_CHANGED
 * turns the state extra into a PlayerState and adjusts the seek bar, the time label,
 * progressTicker and the play/pause buttons, then redraws the list. POSITION_CHANGED moves the
 * seek bar and time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR puts the message in the
 * title. The receiver reads and writes the activity's package-private fields directly. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122033$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that every branch reads and writes; it is set once in the constructor.
     */
    final Audio122033 activity;

    public Audio122033$AudioServiceReceiver(Audio122033 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // While audioService or playlist is null, or the service plays another playlist, no
        // broadcast changes anything.
        if (activity.isPlayingPlaylist())
        {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra(
                    "com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant and NullPointerException when the STATE extra is missing,
                // so the sender must put a valid constant name.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state)
                {
                    // Playing resyncs the seek bar from the service and shows pause. It then stops
                    // progressTicker and sets the current time visible, but only when both the
                    // ticker and the view exist.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Preparing takes the new title from the service, shows pause, stops the
                    // ticker, and resets the seek bar and time to the start before playback
                    // begins.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if ((activity.seekBar != null))
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Paused shows the play button and starts progressTicker; no other state
                    // starts it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before being
                        // reset to 0.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar =
                                     (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.progressTicker != null) &&
                            (activity.currentTimeView != null))
                        {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no_track string, so the placeholder stays. Example: a statusText of
                        // "Listening to Song" becomes "".
                        if ((activity.statusText != null) &&
                            (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // The list is redrawn after every STATE_CHANGED so its rows are drawn again for
                // the new state.
                BaseAdapter listAdapter =
                    (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra reads as 0, which moves the bar to the start
                    // and shows the time for 0.
                    int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no_track string. A real text is blanked while the
                // service is Stopped and the title shows something other than the placeholder.
                // Example: stopped with statusText "Listening to A" and new text "B" gives "";
                // with statusText null, "B" is shown.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else
                {
                    if ((activity.audioService != null) &&
                            (activity.audioService.getState() == PlayerState.Stopped))
                    {
                        if ((activity.statusText == null) ||
                            (activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                            // Pass through.
                        }
                        else
                        {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do.
            }
            else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
            {
                // Without a message extra the title is left as it is.
                String errorMessage =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}

/*
 * Turns the audio service's broadcasts into updates of the Audio123803 screen. State changes drive
 * the play and pause buttons, the seek bar, the time text and the progress ticker. Position
 * broadcasts move the seek bar, while text and error broadcasts set the track title. The activity
 * registers this receiver in onStart and unregisters it in onStop. Every broadcast is dropped
 * unless isPlayingPlaylist() shows the service is on the activity's own playlist.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123803$AudioServiceReceiver
extends BroadcastReceiver
{
  final Audio123803
    activity;
  
  public Audio123803$AudioServiceReceiver(Audio123803 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // This gate stops playback of another playlist, or a missing service, from changing this
    // screen's controls or title.
    if (this.activity.isPlayingPlaylist())
    {
      if
      ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
      {
        String state =
          intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
        int playerType =
          intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE",
                0);
        // valueOf needs the STATE extra to name a PlayerState constant exactly, so a missing or
        // unknown name throws here.
        PlayerState currentState = PlayerState.valueOf(state);
        switch (currentState)
        {
        // Stopped puts the seek bar back to 0:00, shows the play button and stops the ticker. It
        // blanks the title unless the title already shows no_track.
        case Stopped:
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.showCurrentTime();
          if ((activity.statusText != null) &&
              (activity.statusText.equals(activity.getString(R.string.no_track)) == false))
          {
            activity.setTrackTitle("");
          }

          break;
        // Preparing shows the pause button and sets the position to zero before any
        // POSITION_CHANGED broadcast arrives for the new track.
        case Preparing:
          if (activity.audioService != null)
          {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }

          activity.updatePlayPauseButtons(true);
          activity.showCurrentTime();

          if (activity.seekBar != null)
          {
            activity.seekBar.setProgress(0);
          }

          activity.setCurrentTime("0:00");
          break;
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.showCurrentTime();

          break;
        // Paused starts the progress ticker. showCurrentTime() stops it again on the next Stopped,
        // Preparing or Playing state.
        case Paused:
          activity.updatePlayPauseButtons(false);
          activity.pauseProgressTicker();

          break;
        default:
          break;
        }

        // The adapter is notified after every state, whether or not the switch matched, so the
        // list rows are rebuilt against the new player state.
        BaseAdapter adapter =
          (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else if
      ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // The position goes into the bar unchanged and is formatted by TimeFormatter.
          // updateSeekBar set the bar's maximum from getDuration(), so both values use the same
          // scale.
          int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION",
            0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if
      ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text =
            intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

        // Empty text becomes no_track. Non-empty text is blanked when the service's getState() is Stopped
        // and the title is not already no_track.
        if ((text != null) && (text.length() != 0))
        {
          if (activity.audioService != null)
          {
            if ((activity.audioService.getState() ==
                PlayerState.Stopped) &&
                (activity.statusText != null) &&
                (activity.statusText.equals
                    (activity.getString(R.string.no_track)) == false))
            {
              text = "";
            }
          }
        }
        else
        {
          text = activity.getString(R.string.no_track);
        }

        activity.setTrackTitle(text);
      }
      else if
      ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
      {
        // Track changes need no handling here.
      }
      else if
      ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
      {
        String message =
          intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
        if (message != null)
        {
          activity.setTrackTitle(message);
        }
      }
    }
  } // onReceive()
  
}

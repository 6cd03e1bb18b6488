/*
 * Maps each audio service broadcast onto calls to the owning activity. State changes set the
 * buttons, time blinking, seek bar and title, and then redraw the list rows. Position updates move
 * the seek bar and time text, now-playing text replaces the title, and error messages replace the
 * title. The activity's audioService, seekBar and statusText fields are read directly, and any of
 * them may be null. TRACK_CHANGED is accepted but changes nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from audio service broadcasts. Everything is ignored unless the service is
 * playing this activity's playlist.
 */
public class Audio123699$AudioServiceReceiver extends BroadcastReceiver 
{
    /**
     * Every handler reads this activity's fields and calls its methods directly; onStart registers
     * this receiver and onStop unregisters it.
     */
    final Audio123699 audio;

    public Audio123699$AudioServiceReceiver(Audio123699 audio) 
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        // isPlayingPlaylist is false while audioService or playlist is null, so broadcasts
        // arriving before the service binds are dropped.
        if (audio.isPlayingPlaylist()) 
        {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) 
            {
                String stateText = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

                // The STATE extra must be a PlayerState name; a missing or unknown value makes
                // valueOf throw.
                PlayerState state = PlayerState.valueOf(stateText);

                switch (state) 
                {
                    // A new track is loading: the title is taken from the service when bound, the
                    // pause button shows, and progress restarts at 0:00.
                    case Preparing:
                    {
                        if (this.audio.audioService != null) 
                        {
                            String title = audio.audioService.getNowPlayingText();
                            audio.setTrackTitle(title);
                        }

                        // Passing true shows the pause button here, because isPlayingPlaylist was
                        // already checked above.
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlinking();

                        if (this.audio.seekBar != null) 
                        {
                            audio.seekBar.setProgress(0);
                        }

                        audio.setCurrentTime("0:00");
                        break;
                    }
                    // resetSeekBar zeroes the bar and sets the time text to 0:00 before the play
                    // button returns.
                    case Stopped:
                    {
                        audio.resetSeekBar();
                        audio.updatePlayPauseButtons(false);
                        audio.stopTimeBlinking();

                        // Stopping blanks the title unless it already shows the no_track text.
                        if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) 
                        {
                            audio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        // updateSeekBar re-reads position and duration from the service and
                        // schedules the one-second progress update while playing.
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlinking();
                        break;
                    }
                    case Paused:
                    {
                        audio.updatePlayPauseButtons(false);
                        // The time text keeps blinking until a later Preparing, Stopped or Playing
                        // state calls stopTimeBlinking.
                        audio.startTimeBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // The rows are redrawn after every state change so each row reflects the new
                // player state.
                BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();

                if (listAdapter != null) 
                {
                    listAdapter.notifyDataSetChanged();
                }
            } 
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) 
            {
                // onStop nulls seekBar, and it stays null until updateSeekBar looks it up again,
                // so position updates arriving in between are dropped.
                if (this.audio.seekBar != null) 
                {
                    // SEEK_POSITION defaults to 0 when absent; the same value sets the bar
                    // progress and, through TimeFormatter, the current time text.
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    this.audio.seekBar.setProgress(seekPosition);
                    this.audio.setCurrentTime(TimeFormatter.format(seekPosition));
                } 
            } 
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
            {
                String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) 
                {
                    // Text that arrives while the service is stopped is blanked, unless the title
                    // currently shows no_track.
                    if (this.audio.audioService != null && this.audio.audioService.getState() == PlayerState.Stopped && this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) 
                    {
                        nowPlayingText = "";
                    }
                } 
                else 
                {
                    // Null or empty now-playing text shows the no_track string instead.
                    nowPlayingText = this.audio.getString(R.string.no_track);
                }

                this.audio.setTrackTitle(nowPlayingText);
            } 
            else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) 
            {
                if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) 
                {
                    // An ERROR broadcast without a message leaves the title as it was.
                    String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if (errorMessage != null) 
                    {
                        this.audio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}

/*
 * Updates the list activity's playback controls from the audio service's broadcasts, but only
 * while the service holds the activity's own playlist. State changes drive the seek bar, the play
 * and pause buttons, the progress ticker and the title, then redraw the list. Position broadcasts
 * move the seek bar and time label, and now-playing text and error broadcasts set the title. Every
 * change goes through package-private members of the activity given to the constructor, and
 * Android delivers a registered receiver's onReceive on the main thread, where those views may be
 * touched.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class Audio123812$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields each branch updates; set once in the constructor.
     */
    final Audio123812 activity;
    
    Audio123812$AudioServiceReceiver(Audio123812 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistPlaying compares the activity's playlist with the service's, so a broadcast
        // about a different playlist, or one that arrives while no service is held, is dropped
        // whole.
        if (activity.isPlaylistPlaying())
        {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action))
            {
                String statusStr = 
                        intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                int playerType = 
                        intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                
                // valueOf throws NullPointerException when the STATE extra is absent and
                // IllegalArgumentException when it names no PlayerState constant.
                switch (PlayerState.valueOf(statusStr))
                {
                    // Paused shows the play button and starts the ticker on the current-time
                    // label; the Playing, Stopped and Preparing branches stop it again.
                    case Paused:
                        {
                            activity.updatePlayPauseButtons(false);
                            activity.startProgressTicker();
                        }
                        break;
                        
                    case Playing:
                        {
                            // updateSeekBar reloads duration and position from the service and
                            // schedules the first one-second position refresh while the service
                            // reports it is playing.
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                        }
                        break;
                        
                    case Stopped:
                        {
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopProgressTicker();
                            // The title is blanked only when it shows something other than the
                            // no_track text, so that placeholder survives a stop.
                            if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                            {
                                activity.setTrackTitle("");
                            }
                            
                        }
                        break;
                        
                    // Preparing shows the service's now-playing text and puts the bar and time
                    // label back to zero before any position arrives.
                    case Preparing:
                        {
                            if (activity.audioService != null)
                            {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                            if (activity.seekBar != null) 
                            {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");                               
                        }
                        break;
                        
                    default:
                        break;
                }
                
                // The adapter is redrawn after every state change so the rows can reflect it; it
                // is null until refreshList has run, hence the check.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action))
            {
                // SEEK_POSITION defaults to 0 when absent, and TimeFormatter turns the same number
                // into the label, so the bar and the text stay in step.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                
                // Empty or missing text falls back to no_track. Otherwise, when the service is
                // Stopped and the title shows something else, the new text becomes empty: text
                // "Song" while Stopped with title "Song" gives "", but with the title equal to
                // no_track it stays "Song".
                if (nowPlayingText == null || nowPlayingText.length() == 0) 
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                } 
                else if (activity.audioService != null)
                {
                    PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Stopped &&
                        activity.statusText != null)
                    {
                        // In this case, we just want to leave the status alone!
                        if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action))
            {
                // A missing ERROR_MESSAGE extra leaves the title unchanged.
                String error = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}

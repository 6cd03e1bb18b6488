/*
 * Turns the audio service's playback broadcasts into updates of the owning Audio123810 activity's
 * title, seek bar, time display, play/pause buttons and list. A broadcast is ignored unless the
 * activity's playlist matches the one the service holds. STATE_CHANGED picks the UI changes from
 * the PlayerState named in its extra and then redraws the list. POSITION_CHANGED moves the seek
 * bar and current time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as
 * the title. The activity creates and registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123810$AudioServiceReceiver extends BroadcastReceiver {
        
    /**
     * The activity whose fields and views are updated; set once by the constructor.
     */
    final Audio123810 activity;
        
    public Audio123810$AudioServiceReceiver(Audio123810 activity) {
        this.activity = activity;
    }
        
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // isPlayingThisPlaylist is false when the service is not connected or holds another
        // playlist, so broadcasts about other playlists never touch this screen.
        if (activity.isPlayingThisPlaylist()) {

            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState,
                // and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                // A track is being prepared: the title comes from the service, the pause button
                // shows, blinking stops and progress restarts at 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio123810.showPlaying(activity, true);
                    Audio123810.stopTimeBlink(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;
                        
                // The title is cleared unless it is null or already shows the no_track text, so
                // "no track" stays visible after a stop.
                case Stopped:
                    Audio123810.resetSeekBar(activity);
                    Audio123810.showPlaying(activity, false);
                    Audio123810.stopTimeBlink(activity);
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                        
                // refreshPlaybackUi reloads duration, position and title from the service and
                // schedules progress updates while it plays.
                case Playing: {
                    Audio123810 audio = activity;
                    Audio123810.isLogEnabled();
                    activity.refreshPlaybackUi();
                    Audio123810.showPlaying(activity, true);
                    Audio123810.stopTimeBlink(activity);
                    break;
                }
                        
                // A paused player shows the play button and makes the current time blink.
                case Paused:
                    Audio123810.showPlaying(activity, false);
                    Audio123810.startTimeBlink(activity);
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                    
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are dropped while seekBar is null; onStop clears it and
                // refreshPlaybackUi looks it up again.
                if (activity.seekBar != null) {
                    int progress = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent(Audio123810.formatTime(progress));
                } else {
                    Audio123810 audio = activity;
                    Audio123810.isPositionLogEnabled();
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio123810 audio = activity;
                Audio123810.isNowPlayingLogEnabled();
                String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown unless the service is Stopped and the title shows
                // something other than no_track, in which case the title is cleared; null or empty
                // text shows no_track. For example, a stopped service whose title reads "Song A"
                // and receives "Song B" ends with an empty title.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
                    && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                // Only ERROR passes the test above; TRACK_CHANGED is in the receiver's filter but
                // matches no branch. A null message leaves the title as it was.
                String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

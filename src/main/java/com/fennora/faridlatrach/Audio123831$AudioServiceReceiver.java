/*
 * Mirrors AudioService broadcasts onto the player controls of Audio123831. It reads and writes the
 * activity's package-visible fields (seekBar, progressTimer, timeCurrentView, statusText,
 * audioService) directly and calls its helpers to redraw. Each broadcast is handled only while the
 * activity's playlist matches the service's playlist. The action picks the branch: player state,
 * position, now-playing text or error. The activity registers this receiver in onStart and
 * unregisters it in onStop, so updates arrive only while the screen is started.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio123831$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver drives. Every branch below touches its fields directly, so those
     * fields must stay package-visible.
     */
    final Audio123831 activity;
    
    public Audio123831$AudioServiceReceiver(Audio123831 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // A broadcast about any other playlist is dropped whole, so playback started from another
        // screen never moves these controls or rewrites this title.
        if (activity.isPlayingPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState, and NullPointerException when the STATE extra is absent. Neither is
                // caught here.
                PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                case Stopped:
                    // onStop nulls seekBar, so it may need a fresh lookup before the reset to
                    // zero.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    // Stopping the ticker and forcing the current time visible ends the blinking
                    // that the Paused case starts. Without the visibility reset, the text could
                    // stay hidden on the off phase of a blink.
                    if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it shows something other than the no_track
                    // string. A "no track" message therefore survives a stop, and a null
                    // statusText leaves the title as it is.
                    if ((activity.statusText != null)
                            && !activity.statusText.equals(
                                    activity.getString(
                                    		R.string.no_track
                                    )
                            )) {
                        activity.setTrackTitle("");
                    }
                    break;
                    
                case Playing:
                    // updateSeekBar rereads duration and position from the service and schedules
                    // progressUpdater while the service is playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                    
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Pausing starts the ticker that blinks the current time until a later state
                    // stops it.
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;
                    
                case Preparing:
                    // Preparing resets the position to zero like Stopped. The buttons still show
                    // pause, because updatePlayPauseButtons(true) shows it whenever the service is
                    // on this playlist.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state, including states the switch ignores, so
                // per-row state shown by the adapter follows the service.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same value is used as seek bar progress and as formatted time, so it
                    // must be in the unit updateSeekBar passes to setMax from getDuration. A
                    // missing extra shows 0 and "0:00".
                    int position = intent.getIntExtra(
                            "com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(
                            TimeFormatter.format(position)
                    );
                }
            }
            else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                
                // A null or empty text becomes the no_track string. A real text that arrives while
                // the service is stopped is blanked, unless the title currently reads no_track or
                // statusText is null. For example, stopped with the title "Song A" gives "", but
                // stopped with the title no_track shows the new text.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(
                    		R.string.no_track
                    );
                }
                else if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlayerState.Stopped)) {
                    if ((activity.statusText != null)
                            && !activity.statusText.equals(
                                    activity.getString(
                                    		R.string.no_track
                                    )
                            )) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra(
                        "com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // A missing message extra leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}

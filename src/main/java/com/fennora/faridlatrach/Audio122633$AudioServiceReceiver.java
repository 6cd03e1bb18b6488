/*
 * Turns AudioService broadcasts into screen updates for the activity given at construction. Each
 * broadcast is dispatched on its action: player state changes drive the play and pause buttons,
 * the progress ticker, the seek bar and a list redraw; position changes move the seek bar and the
 * time label; now-playing text and error messages set the track title. The activity registers it
 * in onStart and unregisters it in onStop, so it reacts only between those two callbacks.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122633$AudioServiceReceiver extends BroadcastReceiver {

        final Audio122633 activity;

        /** Constructor
         * 
         * @param activity the activity to configure and update
         */
        public Audio122633$AudioServiceReceiver(Audio122633 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            
            // Every broadcast is ignored unless the UI playlist matches the service's playlist, so
            // a service playing some other list leaves this screen's controls untouched.
            if (activity.hasActivePlaylist()) {
                if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {

                    // The STATE extra must hold the exact name of a PlayerState constant, because
                    // Enum.valueOf throws for a null or unrecognised name. The PLAYER_TYPE value
                    // that is read next plays no part in the result.
                    String stateName = 
                        intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                    intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

                    PlayerState state = 
                        PlayerState.valueOf(stateName);
                    
                    switch (state) {
                    // Preparing shows the pause button, stops the ticker and puts the seek bar and
                    // time label back to zero while the new track loads, taking the title from the
                    // service if it is bound.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getNowPlayingText());
                        }
                        Audio122633.updatePlayPause(activity, true);
                        Audio122633.stopTimeBlink(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Stopped clears the title only when it is not already the "no track"
                    // placeholder, so the placeholder stays on screen.
                    case Stopped:
                        Audio122633.resetSeekBar(activity);
                        Audio122633.updatePlayPause(activity, false);
                        Audio122633.stopTimeBlink(activity);
                        if (activity.statusText != null && 
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing calls updateSeekBar to reread duration and position from the service
                    // before the buttons switch to pause.
                    case Playing:
                        Audio122633.isStateTrackingEnabled();
                        activity.updateSeekBar();
                        Audio122633.updatePlayPause(activity, true);
                        Audio122633.stopTimeBlink(activity);
                        break;
                    case Paused:
                        // Paused shows the play button and starts the activity's progressTimer.
                        Audio122633.updatePlayPause(activity, false);
                        // Stop the timer
                        Audio122633.startTimeBlink(activity);
                        break;
                    default:
                        break;
                    }
                    
                    // The list is redrawn after every state change so each row can show the new
                    // player state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The seek bar and the time label both take the same SEEK_POSITION value,
                        // which defaults to 0 when the extra is missing.
                        int position = 
                            intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(Audio122633.formatTime(position));
                    } else {
                        Audio122633.isPositionDebugEnabled();
                    }
                } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Audio122633.isNowPlayingEnabled();
                    String text = 
                        intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes the "no track" placeholder. When the
                    // service is stopped and the current title is something other than the
                    // placeholder, the new text is replaced with a blank title.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && 
                            activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                    activity.setTrackTitle(text);
                } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)
                        && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                    // Only ERROR reaches this branch, because TRACK_CHANGED is excluded first and
                    // makes no update. A missing message leaves the title as it was.
                    String msg = 
                        intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }
            }
        }
    }

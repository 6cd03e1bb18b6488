/*
 * Turns the audio service's playback broadcasts into screen updates for the owning activity. Every
 * broadcast is ignored while the service is not playing the activity's playlist. STATE_CHANGED
 * drives the play/pause buttons, the ticker, the seek bar and the title, then redraws the list;
 * POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED and ERROR set the title text.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123697$AudioServiceReceiver extends BroadcastReceiver
 {
    final Audio123697 activity;

    public Audio123697$AudioServiceReceiver(Audio123697 audio123697) {
        super();
        this.activity = audio123697;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The isPlayingPlaylist check comes first, so a service busy with another playlist leaves
        // this screen untouched.
        if(this.activity.isPlayingPlaylist()) {
            if("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlayerState constant name, since valueOf throws on
                // anything else.
                String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

                switch(PlayerState.valueOf(state)) {
                case Playing:
                    this.activity.updateSeekBar();
                    Audio123697.showPauseButton(this.activity, true);
                    Audio123697.stopTicker(this.activity);
                    break;
                case Paused:
                    Audio123697.showPauseButton(this.activity, false);
                    Audio123697.startTicker(this.activity);
                    break;
                case Stopped:
                    Audio123697.resetSeekBar(this.activity);
                    Audio123697.showPauseButton(this.activity, false);
                    Audio123697.stopTicker(this.activity);
                    // After a stop the title is blanked, unless it already shows the no_track
                    // text, which then stays.
                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    // Preparing shows the coming track's title, the pause button and a zeroed
                    // position and time before playback starts.
                    if(this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }

                    Audio123697.showPauseButton(this.activity, true);
                    Audio123697.stopTicker(this.activity);
                    if(this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setCurrentTime("0:00");
                    break;
                default:
                    break;
                }

                // The list redraws after each state change, including states the switch leaves
                // alone.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int n;
                if("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                    if(this.activity.seekBar != null) {
                        // Progress and the current time both come from the same SEEK_POSITION
                        // value, which defaults to 0.
                        n = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(n);
                        this.activity.setCurrentTime(Audio123697.formatTime(n));
                    }
                } else if("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    action = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text becomes the no_track string. Non-empty text is
                    // blanked instead when the service is stopped and the title does not already
                    // show no_track, so a stopped player does not bring an old title back.
                    if(action != null && action.length() != 0) {
                        if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            action = "";
                        }
                    } else {
                        action = this.activity.getString(R.string.no_track);
                    }

                    this.activity.setTrackTitle(action);
                } else if(!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action) && "com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                    action = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if(action != null) {
                        this.activity.setTrackTitle(action);
                    }
                }
            }
        }

    }
}

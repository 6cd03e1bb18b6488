/*
 * Relays the audio service's broadcasts into the Audio123846 screen. State changes switch the
 * play/pause buttons, the time blink and the seek bar, position updates move the seek bar and
 * elapsed-time label, and text or error broadcasts replace the track title. Every broadcast is
 * dropped unless the service is playing the activity's own playlist. The receiver reads and calls
 * the activity's package-visible fields and methods directly.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123846$AudioServiceReceiver extends BroadcastReceiver {
    final Audio123846 activity;

    public Audio123846$AudioServiceReceiver(Audio123846 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist also returns false while audioService is null, so none of the branches
        // below run before the service connection exists.
        if(!this.activity.isPlayingPlaylist()) {
            return;
        }

        if("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
            // Enum valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the STATE extra is absent.
            PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.fennora.faridlatrach.extra.STATE"));
            intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            switch(state) {
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startTimeBlink();
                    break;
                }
                // A new track is being prepared, so the title is taken from the service and the
                // seek bar and elapsed time restart at zero.
                case Preparing: {
                    if(this.activity.audioService != null) {
                        String nowPlayingText = this.activity.audioService.getNowPlayingText();
                        this.activity.setTrackTitle(nowPlayingText);
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopTimeBlink();
                    if(this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeCurrent("0:00");
                    break;
                }
                case Stopped: {
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopTimeBlink();
                    // The title is blanked only when it is not already the no_track placeholder,
                    // so the placeholder survives a stop.
                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopTimeBlink();
                    break;
                }
                default:
                    break;
            }

            // Rows are redrawn after any state change so each one is rebound against the new
            // player state.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        else {
            if("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar == null) {
                    return;
                }

                // The same value sets the seek bar progress and, formatted, the elapsed-time text;
                // a missing extra gives 0.
                int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeCurrent(TimeFormatter.format(position));
                return;
            }

            if("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track placeholder; otherwise a stopped
                // service with a non-placeholder title blanks the title instead, matching the
                // Stopped case above.
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                this.activity.setTrackTitle(nowPlayingText);
            }
            else {
                if("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
                    return;
                }

                if("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                    // A null error message leaves the current title unchanged.
                    String error = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if(error != null) {
                        this.activity.setTrackTitle(error);
                    }
                }
            }
        }
    }
}

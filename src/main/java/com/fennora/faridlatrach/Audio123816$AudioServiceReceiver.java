/*
 * Turns the audio service's broadcasts into updates of the owning activity's player controls, but
 * only while the service is playing the activity's current playlist. STATE_CHANGED sets the play
 * and pause buttons, the time blink, the seek bar and the title for each player state, then
 * redraws the list. POSITION_CHANGED moves the seek bar and the current time.
 * NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line. The receiver reads and writes the
 * activity's package-private fields (audioService, seekBar, statusText) directly and calls its UI
 * methods, so it relies on the activity keeping them in step.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123816$AudioServiceReceiver extends BroadcastReceiver {
    /** The activity that created this receiver */
    final Audio123816 activity;

    /**
     * Constructor used to instantiate the object.
     *
     * @param activity the activity that created this receiver
     */
    public Audio123816$AudioServiceReceiver(Audio123816 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while the service is on another playlist, or while audioService
        // or playlist is null, are dropped entirely, so the screen never shows another playlist's
        // progress.
        if (this.activity.isPlayingCurrentPlaylist()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateText =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry the exact name of a PlayerState constant; valueOf
                // throws on a missing or unknown name.
                PlayerState state = PlayerState.valueOf(stateText);

                switch (state) {
                    // Preparing shows the pause button, stops the blink and rewinds the seek bar
                    // and current time to zero while the next track loads.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Reset the progress bar and time
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        // The title is blanked only when it is not already the no_track text, so
                        // that message survives a stop.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing re-reads duration, position and title state from the service
                        // through updatePlaybackUi, which also schedules the progress updater.
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // The rows are redrawn after every state change; the cast assumes the list adapter
                // is a BaseAdapter.
                BaseAdapter adapter =
                    (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position broadcast is ignored. The same SEEK_POSITION
                // value drives both the bar and the formatted current time.
                if (this.activity.seekBar != null) {
                    int seekPosition =
                        intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to no_track. Non-empty text becomes an empty
                // title when the service is Stopped and the current title is something other than
                // no_track, which matches the blanking done for the Stopped state.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = this.activity.getString(R.string.no_track);
                } else {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                this.activity.setTrackTitle(trackTitle);
            } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                String trackTitle =
                    intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if (trackTitle != null) {
                    this.activity.setTrackTitle(trackTitle);
                }
            }
        }
    }
}

/*
 * Turns AudioService status broadcasts into updates of the list activity's title, seek bar, time
 * display, play and pause buttons and list rows. onReceive acts only while isPlaybackActive() is
 * true, so broadcasts arriving while the service holds another playlist are dropped. STATE_CHANGED
 * dispatches on the PlayerState named in its extra, POSITION_CHANGED moves the seek bar,
 * NOW_PLAYING_TEXT_CHANGED sets the title and ERROR shows its message.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receiver class for AudioService intents. */
public class Audio122634AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; the receiver reads and updates the activity's package-visible
     * fields directly, and the activity registers it in onStart and unregisters it in onStop.
     */
    final Audio122634 activity;

    /** Initializes this instance with an activity reference. 
     * @param audio Reference to the activity to store. */
    public Audio122634AudioServiceReceiver(Audio122634 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Example: while the service plays a playlist that does not match the activity's, every
        // broadcast, including errors, leaves the screen unchanged.
        if (this.activity.isPlaybackActive()) {
            if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
                intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that matches no
                // PlayerState and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(stateString);

                switch (state) {
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayButtons(true);
                    this.activity.stopTimeBlink();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                // Example: a title showing "Listening to X" is cleared to ""; a title already
                // equal to no_track, or a null statusText, is left as it is.
                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayButtons(false);
                    this.activity.stopTimeBlink();
                    // Reset current status message
                    if (this.activity.statusText != null 
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) { 
                        this.activity.setTrackTitle("");
                    }
                    break;
                // updateSeekBar reschedules the one-second progress runnable, so the position
                // starts advancing again.
                case Playing: {
                    Audio122634 activity = this.activity;
                    this.activity.updateSeekBar();
                    this.activity.updatePlayButtons(true);
                    this.activity.stopTimeBlink();
                    break;
                }
                case Paused:
                    this.activity.updatePlayButtons(false);
                    this.activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                
                // Rows are redrawn after every state change, including states the switch does not
                // handle.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while the seek bar reference is null, as it is
                // after onStop.
                if (this.activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    Audio122634 activity = this.activity;
                }
            } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio122634 activity = this.activity;
                String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows no_track; a non-empty text while the service
                    // is stopped becomes "" if the title currently shows anything other than
                    // no_track, otherwise the text is shown as sent.
                    if (nowPlaying == null 
                            || nowPlaying.length() == 0) {
                        nowPlaying = this.activity.getString(R.string.no_track);
                    } else {
                        if (this.activity.audioService != null) {
                            if (this.activity.audioService.getState() == PlayerState.Stopped) {
                                // Reset current status message
                                if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) { 
                                    nowPlaying = "";
                                }
                            }
                        }
                    }
                    this.activity.setTrackTitle(nowPlaying);
            } else if (!("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action))) {
                if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
                    if (message != null) {
                        this.activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

}

/*
 * Turns player broadcasts into updates on the owning activity's controls. onReceive reads the
 * action and, only while the activity reports it is playing its playlist, handles state, seek
 * position, now-playing text or error broadcasts. State names go through parseState to a
 * PlayerState that drives the play/pause buttons, seek bar, time blink and title, and then the
 * list adapter is refreshed. The receiver keeps only the activity reference and reads its
 * audioService, seekBar and statusText directly, checking each for null before use.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts. Every broadcast is ignored unless the service
 * is playing this activity's playlist.
 */
public class Audio123844$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose controls every branch updates; set once at construction.
   */
  final Audio123844 activity;
  
  public Audio123844$AudioServiceReceiver(Audio123844 paramAudio123844) {
    this.activity = paramAudio123844;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent) {
    String str = paramIntent.getAction();
    if (this.activity.isPlayingPlaylist()) {
      String str1;
      if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(str)) {
        str = paramIntent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
        // An unknown or missing state name becomes null and is ignored, but the list is still
        // redrawn.
        PlayerState state = parseState(str);
        if (state != null)
        switch (state) {
          default:
            break;
          // Paused passes false to show the play control and starts the time blink.
          case Paused:
            this.activity.updatePlayPauseButtons(false);
            this.activity.startTimeBlink();
            break;
          // Playing refreshes the seek bar before switching the buttons and stopping the blink.
          case Playing:
            this.activity.updateSeekBar();
            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTimeBlink();
            break;
          case Stopped:
            this.activity.resetSeekBar();
            this.activity.updatePlayPauseButtons(false);
            this.activity.stopTimeBlink();
            // On stop the title is blanked, unless it already shows the no-track text.
            if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
              this.activity.setTrackTitle("");
            break;
          // Preparing shows the service's now-playing text, then sets progress to 0 and the time
          // to "0:00" before playback starts.
          case Preparing:
            if (this.activity.audioService != null)
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTimeBlink();
            if (this.activity.seekBar != null)
              this.activity.seekBar.setProgress(0);
            this.activity.setCurrentTime("0:00");
            break;
        }
        // The adapter is cast to BaseAdapter so notifyDataSetChanged can be called; a null adapter
        // skips the refresh.
        BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (baseAdapter != null)
          baseAdapter.notifyDataSetChanged();
      } else {
        if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(str)) {
          if (this.activity.seekBar != null) {
            // A missing extra gives position 0, and the same value drives both the progress and
            // the formatted time text.
            int i = paramIntent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
            this.activity.seekBar.setProgress(i);
            this.activity.setCurrentTime(TimeFormatter.format(i));
          }
        } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str)) {
          str1 = paramIntent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
          // Empty text shows the no-track string. While stopped, any other title is blanked
          // instead.
          if (str1 == null || str1.length() == 0) {
            str1 = this.activity.getString(R.string.no_track);
          } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
            str1 = "";
          }
          this.activity.setTrackTitle(str1);
        } else if (!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(str) && "com.fennora.faridlatrach.broadcast.ERROR".equals(str)) {
          str1 = paramIntent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
          if (str1 != null)
            this.activity.setTrackTitle(str1);
        }
      }
    }
  }

  /**
   * valueOf needs an exact, case-sensitive constant name, so "playing" or null gives null instead
   * of an exception.
   */
  private static PlayerState parseState(String name) {
    if (name == null)
      return null;
    try {
      return PlayerState.valueOf(name);
    } catch (IllegalArgumentException iae) {
      return null;
    }
  }
}

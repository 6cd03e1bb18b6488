/*
 * Mirrors the audio service's broadcasts onto the list activity's controls: play state, seek
 * position, now-playing text and errors. The activity registers it in onStart for these five
 * actions and unregisters it in onStop. Every broadcast is dropped unless isPlaylistPlaying
 * reports that the service holds the activity's own playlist. The receiver reads and writes the
 * activity's package-visible fields (seekBar, statusText, audioService) directly and calls its
 * update helpers.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123710$AudioServiceReceiver extends BroadcastReceiver {
  final Audio123710 audio;
  
  /**
   * Constructor that takes a reference to the main activity.
   * 
   * @param audio The main activity
   */
  
  public Audio123710$AudioServiceReceiver(final Audio123710 audio) {
    super();
    
    this.audio = audio;
  }

  @Override public void onReceive(final Context context, final Intent intent) {
    String action;
    
    action = intent.getAction();
    // Broadcasts about another playlist are ignored, so a service playing something else never
    // overwrites this screen.
    if (this.audio.isPlaylistPlaying()) {
      if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
        String state_name;
        
        state_name = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
        intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException for an unknown state name, and
        // NullPointerException when the STATE extra is missing.
        switch (PlayerState.valueOf(state_name)) {
        // A new track is starting, so the title is refreshed and the position display is reset to
        // 0:00 with the pause button shown.
        case Preparing:
          if (this.audio.audioService != null) {
            this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
          }
          this.audio.updatePlayPauseButtons(true);
          this.audio.stopBlinking();
          if (this.audio.seekBar != null) {
            this.audio.seekBar.setProgress(0);
          }
          this.audio.setCurrentTime("0:00");
          break;
          
        case Playing:
          this.audio.updateSeekBar();
          this.audio.updatePlayPauseButtons(true);
          this.audio.stopBlinking();
          break;
          
        // Paused shows the play button and makes the time display blink until playback resumes or
        // stops.
        case Paused:
          this.audio.updatePlayPauseButtons(false);
          this.audio.startBlinking();
          break;
          
        case Stopped:
          this.audio.resetSeekBar();
          this.audio.updatePlayPauseButtons(false);
          this.audio.stopBlinking();
          // The title is cleared only when it isn't already the no-track string, so a "no track"
          // message stays visible after a stop.
          if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
            this.audio.setTrackTitle("");
          }
          break;
          
        default:
          break;
        }
  
        BaseAdapter adapter;
        
        // Runs after every state change, whatever the state, so the rows are redrawn against the
        // new player state.
        adapter = (BaseAdapter) this.audio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.audio.seekBar != null) {
          int position;
  
          // Defaults to 0 when absent; the value is in the same units as the duration that
          // updateSeekBar sets as the SeekBar maximum.
          position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text;
        
        text = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to the no-track string. A real text that arrives
        // while the service is stopped blanks the title instead, unless the title currently shows
        // the no-track string.
        if (text == null || text.length() == 0) {
          text = this.audio.getString(R.string.no_track);
        } else if (this.audio.audioService != null && 
                   this.audio.audioService.getState() == PlayerState.Stopped && 
                   this.audio.statusText != null && 
                   !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
          text = "";
        }
        this.audio.setTrackTitle(text);
      } else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
        String error_message;
        
        error_message = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
        // A missing message leaves the current title in place.
        if (error_message != null) {
          this.audio.setTrackTitle(error_message);
        }
      }
    }
  }
}

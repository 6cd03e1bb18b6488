/*
 * Turns the player service's broadcasts into updates of the list activity's controls. Every action
 * is ignored unless the service holds the activity's own playlist, so news about another playlist
 * leaves this screen unchanged. A state change sets the title, the play/pause buttons, the seek
 * bar and the blinking time for that state, then redraws the list. A position change moves the
 * seek bar and current time, a now-playing change sets the title, and an error message replaces
 * it. The receiver reads and writes the activity's package-visible fields directly, so it only
 * works while that activity is alive.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio123834$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose fields and views every broadcast updates; set once in the constructor.
    */
   final Audio123834 activity;

   public Audio123834$AudioServiceReceiver(Audio123834 activity) {
      this.activity = activity;
   }

   /**
    * Returns null for a missing extra or a name that is not a PlayerState, so onReceive drops the
    * broadcast instead of letting valueOf throw.
    */
   private static PlayerState parsePlayerState(String state) {
      if(state == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(state);
      } catch(IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isPlayingPlaylist needs a bound service whose playlist matches the activity's; with no
      // service yet, every broadcast is ignored.
      if(this.activity.isPlayingPlaylist()) {
         if("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");
            intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);
            PlayerState playerState = parsePlayerState(state);
            if(playerState == null) {
               return;
            }
            switch(playerState) {
            // Preparing shows the service's now-playing text and the pause button, since
            // updatePlayPauseButtons(true) passes the playing-list check here. It stops the blink
            // and resets the position to 0 and "0:00".
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }
               this.activity.setCurrentTimeText("0:00");
               break;
            case Stopped:
               this.activity.resetSeekBar();
               this.activity.updatePlayPauseButtons(false);
               this.activity.stopTimeBlink();
               // Blanks the title unless it is the no-track placeholder, so a stopped player keeps
               // that placeholder but drops any track text.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.updateSeekBar();
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               break;
            // The current time starts blinking here and keeps blinking until a later Preparing,
            // Stopped or Playing broadcast calls stopTimeBlink.
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               this.activity.startTimeBlink();
               break;
            default:
               break;
            }

            // Runs after each recognised state, so the rows are redrawn against the playlist's new
            // state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
            // The same millisecond value drives both the seek bar and the formatted current time;
            // a missing extra counts as 0.
            if(this.activity.seekBar != null) {
               int position = intent.getIntExtra("com.fennora.faridlatrach.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTimeText(TimeFormatter.format(position));
            }
         } else if("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");
            // Non-empty text is replaced by "" while the service is stopped and the title is not
            // the placeholder. Missing or empty text becomes the no-track placeholder.
            if(nowPlaying != null && nowPlaying.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            } else {
               nowPlaying = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(nowPlaying);
         } else if(!"com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
            if("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
               if(errorMessage != null) {
                  this.activity.setTrackTitle(errorMessage);
               }
            }
         }
      }

   }
}

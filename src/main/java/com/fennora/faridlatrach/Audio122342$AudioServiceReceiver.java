/*
 * Updates the audio list activity's transport controls, seek bar, time labels and title line from
 * playback broadcasts. Every action is ignored unless the activity's playlist is the one the
 * AudioService holds, so a service playing another playlist leaves this screen alone. The receiver
 * writes straight into the activity's package-visible fields, such as seekBar, currentTimeView,
 * statusText and progressTimer, and calls its helper methods. It therefore relies on onReceive
 * running on the main thread, which is the default for receivers registered without a handler.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122342$AudioServiceReceiver extends BroadcastReceiver {
   final Audio122342 activity;

   /**
    * The activity creates this receiver in onStart and unregisters it in onStop, so the reference
    * is only used while the activity is started.
    */
   public Audio122342$AudioServiceReceiver(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      final Audio122342 activity = this.activity;

      // This is false when the service is not bound or when the service holds a different playlist
      // from the activity's UI playlist.
      if (activity.isPlaylistPlaying()) {
         if ("com.fennora.faridlatrach.broadcast.STATE_CHANGED".equals(action)) {
            String state =
                  intent.getStringExtra("com.fennora.faridlatrach.extra.STATE");

            intent.getIntExtra("com.fennora.faridlatrach.extra.PLAYER_TYPE", 0);

            // The STATE extra must name a PlayerState constant; a missing or unknown value makes
            // valueOf throw. States other than the four handled here change nothing, but the list
            // is still redrawn below.
            switch (PlayerState.valueOf(state)) {
            case Stopped:
               // onStop drops the cached seek bar, so it is looked up again before it is reset to
               // 0.
               if (activity.seekBar == null) {
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
               }

               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }

               activity.setCurrentTimeText("0:00");
               activity.updatePlayPauseButtons(false);

               // Paused is the only state that starts the ticker. Stopped, Playing and Preparing
               // all stop it and then force the current time view visible.
               if (activity.progressTimer != null &&
                   activity.currentTimeView != null)
               {
                  activity.progressTimer.stop();
                  activity.currentTimeView.setVisibility(View.VISIBLE);
               }

               // After a stop the title is cleared, unless it already shows the no-track text, in
               // which case that text stays.
               if (activity.statusText != null &&
                   !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  activity.setTrackTitle("");
               }
               break;

            case Playing:
               // refreshSeekBar re-reads the duration and position from the service and schedules
               // the next progress update while the service is playing.
               activity.refreshSeekBar();
               activity.updatePlayPauseButtons(true);
        
               if (activity.progressTimer != null &&
                   activity.currentTimeView != null)
               {
                  activity.progressTimer.stop();
                  activity.currentTimeView.setVisibility(View.VISIBLE);
               }
               break;

            case Preparing:
               if (activity.audioService != null) {
                  // Preparing shows the service's now-playing text at once and resets the position
                  // to 0:00 before the new track reports any position.
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }

               activity.updatePlayPauseButtons(true);
               
               if (activity.progressTimer != null &&
                   activity.currentTimeView != null)
               {
                  activity.progressTimer.stop();
                  activity.currentTimeView.setVisibility(View.VISIBLE);
               }

               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }

               activity.setCurrentTimeText("0:00");
               break;

            case Paused:
               activity.updatePlayPauseButtons(false);

               if (activity.progressTimer != null) {
                  activity.progressTimer.start();
               }
               break;

            default:
               break;
            }

            // The rows are redrawn after every state change so that each row's look matches the
            // new state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.fennora.faridlatrach.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position is in the same units as the seek bar maximum, which refreshSeekBar
               // sets from the service's duration. A missing extra gives 0.
               int seekPos =
                     intent.getIntExtra(
                        "com.fennora.faridlatrach.extra.SEEK_POSITION", 0);

               activity.seekBar.setProgress(seekPos);
               activity.setCurrentTimeText(TimeFormatter.format(seekPos));
            }
         }
         else if ("com.fennora.faridlatrach.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text =
                  intent.getStringExtra(
                     "com.fennora.faridlatrach.extra.NOW_PLAYING_TEXT");

            // Example: "Track A" arrives while the service is Stopped and the title shows
            // something other than the no-track text, so the title becomes "". The same text
            // during playback is shown as sent.
            if ((text != null) && (text.length() != 0)) {
               if (activity.audioService != null &&
                   activity.audioService.getState() == 
                       PlayerState.Stopped &&
                   activity.statusText != null &&
                   !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  text = "";
               }                
            }
            else {
               // A null or empty text is replaced by the no-track string, so the title line is
               // never left blank by this broadcast.
               text = activity.getString(R.string.no_track);
            }

            activity.setTrackTitle(text);
         }
         else if ("com.fennora.faridlatrach.broadcast.TRACK_CHANGED".equals(action)) {
         }
         else if ("com.fennora.faridlatrach.broadcast.ERROR".equals(action)) {
            String errorMessage =
                  intent.getStringExtra("com.fennora.faridlatrach.extra.ERROR_MESSAGE");
            
            // A null error message leaves the title unchanged; any other message replaces it and
            // is also stored in statusText.
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }            
         }
      }
   }
}

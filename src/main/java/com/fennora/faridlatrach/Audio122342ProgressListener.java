package com.fennora.faridlatrach;

import android.view.View;

/**
 * Blinks Audio122342's current time while the player is paused: each run shows or hides the view
 * and flips the flag.
 */
final class Audio122342ProgressListener implements Runnable {
   final Audio122342 activity;

   Audio122342ProgressListener(Audio122342 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if (activity.currentTimeView != null) {
         if (activity.loadingInfo) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
         }
         else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
         }
         activity.loadingInfo = !activity.loadingInfo;
      }
   }
}

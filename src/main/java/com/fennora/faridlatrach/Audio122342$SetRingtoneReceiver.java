/*
 * Receives the outcome of a request to set a track as a ringtone, notification sound or alarm
 * sound, and tells the success action apart from the error action. Neither branch changes anything
 * in the activity.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122342$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio122342 activity;
   
   public Audio122342$SetRingtoneReceiver(Audio122342 activity) {
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {         
      }
      else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}

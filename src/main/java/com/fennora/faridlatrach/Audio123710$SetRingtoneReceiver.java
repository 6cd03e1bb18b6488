/*
 * Listens for the ringtone-setting service's result broadcasts, registered and unregistered by the
 * list activity with its other receivers; both the success and the error action are matched but
 * start no work.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123710$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio123710 audio;
  
  public Audio123710$SetRingtoneReceiver(final Audio123710 audio) {
    super();
    
    this.audio = audio;
  }
  
  @Override public void onReceive(final Context context, final Intent intent) {
    String action;
    
    action = intent.getAction();
    if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}

/*
 * Registered by the activity for ringtone-set and ringtone-error broadcasts; onReceive compares
 * the action with both names but changes no state for either.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123843$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio123843 activity;
  
  public Audio123843$SetRingtoneReceiver(Audio123843 paramAudio123843) {
    this.activity = paramAudio123843;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent) {
    String str = paramIntent.getAction();
    if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(str)) {
      "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(str);
    }
  }
}

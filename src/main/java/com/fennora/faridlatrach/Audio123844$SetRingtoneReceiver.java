package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the RINGTONE_SET and ERROR results; neither result
 * changes the activity.
 */
public class Audio123844$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio123844 activity;
  
  public Audio123844$SetRingtoneReceiver(Audio123844 paramAudio123844) {
    this.activity = paramAudio123844;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent) {
    // Neither result changes the screen.
  }
}

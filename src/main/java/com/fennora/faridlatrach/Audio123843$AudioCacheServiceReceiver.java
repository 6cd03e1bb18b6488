/*
 * Receives broadcasts for the cache service on behalf of the activity; onReceive only reads its
 * activity reference and changes nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123843$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio123843 activity;
  
  public void onReceive(Context context, Intent intent) {
    Audio123843 audio123843 = this.activity;
  }
}

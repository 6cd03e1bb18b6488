/*
 * A broadcast receiver for cache-service broadcasts that declares a field for the list activity
 * but ignores every broadcast it receives.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123710$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio123710 audio;

  @Override public void onReceive(final Context context, final Intent intent) {
    // Cache broadcasts need no handling here.
  }
}

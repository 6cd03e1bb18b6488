/*
 * A broadcast receiver tied to the audio list activity through a package-visible field. On receipt
 * it only copies that field into a local and takes no further action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122342$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio122342 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      final Audio122342 activity = this.activity;
   }
}

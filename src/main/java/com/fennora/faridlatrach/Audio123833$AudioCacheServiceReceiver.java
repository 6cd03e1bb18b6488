/*
 * Holds an Audio123833 activity in a package-visible field; onReceive only copies that field into
 * a local and changes nothing else.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123833$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio123833 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio123833 activity = this.activity;
   }
}

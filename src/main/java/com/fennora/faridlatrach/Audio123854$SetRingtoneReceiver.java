/*
 * Holds the activity that creates it, and is registered in the activity's onStart and unregistered
 * in onStop, so it receives ringtone result broadcasts only while that activity is started.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the broadcasts SetRingtoneService sends after a request started by setRingtone.
 */
public class Audio123854$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio123854 activity;

    public Audio123854$SetRingtoneReceiver(Audio123854 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcast = intent.getAction();
        // Only the action name is compared here; no extras are read and the activity is not
        // changed.
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(broadcast)) {
            "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(broadcast);
        }
    }
}

/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio123696 screen;
 * the activity registers it in onStart and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for changes to the set ringtone service.
 */
public class Audio123696$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen that created and registered this receiver.
     */
    final Audio123696 activity;

    public Audio123696$SetRingtoneReceiver(Audio123696 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
    }
}

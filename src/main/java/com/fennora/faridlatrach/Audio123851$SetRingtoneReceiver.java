package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR; both actions are accepted and ignored.
 */
public class Audio123851$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio123851 activity;


    public Audio123851$SetRingtoneReceiver(final Audio123851 activity) {
        super();
        this.activity = activity;
    }

    /**
     * This method is called when we receive an Intent broadcast.
     * @param context The Context in which the receiver is
     * running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        }
        else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the outcome broadcasts of SetRingtoneService, RINGTONE_SET and ERROR. Neither branch
 * acts on them.
 */
public class Audio123816$SetRingtoneReceiver extends BroadcastReceiver {
    /** The activity that created this receiver */
    final Audio123816 activity;

    /**
     * constructor used to instantiate the object
     *
     * @param activity the activity that created this receiver
     */
    public Audio123816$SetRingtoneReceiver(Audio123816 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

/*
 * Receives SetRingtoneService replies for the activity it was built with, telling the RINGTONE_SET
 * action apart from ERROR.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Audio123699$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * onStart builds one of these each time it runs while no receiver is registered.
     */
    final Audio123699 audio;

    public Audio123699$SetRingtoneReceiver(Audio123699 audio) 
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) 
        {
            boolean isError = "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
    }
}

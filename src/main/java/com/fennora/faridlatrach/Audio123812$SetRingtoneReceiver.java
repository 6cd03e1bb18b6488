/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity; it
 * tells the two actions apart but takes no step for either.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio123812$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Activity passed in by onStart.
     */
    final Audio123812 activity;
    
    Audio123812$SetRingtoneReceiver(Audio123812 activity)
    {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action))
        {
        }            
    }
}

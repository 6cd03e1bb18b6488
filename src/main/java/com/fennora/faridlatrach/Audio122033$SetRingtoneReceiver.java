/*
 * Receives the RINGTONE_SET and ERROR results that Audio122033 registers it for in onStart. Both
 * branches are empty, so a ringtone that was set, or one that failed, changes no state here.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122033$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio122033 activity;
    
    public Audio122033$SetRingtoneReceiver(Audio122033 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do.
        }
        else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to do.
        }
    }
}

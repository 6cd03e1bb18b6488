package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts and tells them apart by
 * action; both branches are empty, so neither outcome changes the activity.
 */
public class Audio123703$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio123703 activity;

    public Audio123703$SetRingtoneReceiver(Audio123703 audio123703)
    {
        super();
        activity = audio123703;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

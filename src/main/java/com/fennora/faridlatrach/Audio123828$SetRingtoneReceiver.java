/*
 * Listens for SetRingtoneService result actions for an Audio123828 given to its constructor.
 * onReceive tells RINGTONE_SET from ERROR by the action string, and both branches are empty.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123828$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123828 activity;

	public Audio123828$SetRingtoneReceiver(Audio123828 activity)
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
        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action))
        {
        }
	}
}

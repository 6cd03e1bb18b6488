/*
 * Listens for the ring-tone service's RINGTONE_SET and ERROR broadcasts; both branches are empty,
 * so neither result changes the activity.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122632$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio122632 activity;

	public Audio122632$SetRingtoneReceiver(Audio122632 activity)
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

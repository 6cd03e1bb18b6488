/*
 * Listens for the ringtone service's success and error broadcasts for the audio list screen;
 * neither action changes any state or shows anything.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123837$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123837 activity;
	
	public Audio123837$SetRingtoneReceiver(Audio123837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
}

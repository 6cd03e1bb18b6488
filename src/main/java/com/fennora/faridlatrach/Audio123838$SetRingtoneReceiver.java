/*
 * Receives the success and error broadcasts of SetRingtoneService; the activity registers it in
 * onStart and unregisters it in onStop, and onReceive acts on neither outcome.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123838$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123838 audio;
	
	public Audio123838$SetRingtoneReceiver(Audio123838 aAudio)
	{
		audio = aAudio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Neither result changes anything on this screen.
		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
}

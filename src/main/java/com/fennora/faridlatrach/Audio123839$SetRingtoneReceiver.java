/*
 * Receives the ringtone service's success and error broadcasts while the screen is started;
 * onReceive takes no action on either.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123839$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123839 audio;
	
	public Audio123839$SetRingtoneReceiver(Audio123839 aAudio)
	{
		audio = aAudio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Neither result changes anything on this screen.
	}
}

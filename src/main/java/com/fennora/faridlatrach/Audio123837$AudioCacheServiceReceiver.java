/*
 * Broadcast receiver tied to the audio list screen that ignores every broadcast it receives.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123837$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio123837 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// cache broadcasts need no handling here
	}
}

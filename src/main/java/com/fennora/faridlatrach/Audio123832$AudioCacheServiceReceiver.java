/*
 * Broadcast receiver tied to an Audio123832 activity through its activity field; onReceive takes
 * no action on the intent or context it receives.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// cache service broadcasts are currently ignored
public class Audio123832$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio123832 activity;
	
	@Override
	public void onReceive(
		Context context,
		Intent intent
		)
	{
		@SuppressWarnings("unused")
		Audio123832 activity = this.activity;
	}
}

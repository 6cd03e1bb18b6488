package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive leaves this screen unchanged.
 */
public class Audio123838$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio123838 audio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts cause no update on this screen.
	}
}

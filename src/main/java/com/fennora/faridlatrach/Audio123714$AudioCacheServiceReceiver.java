package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Receiver for audio cache service broadcasts; it currently ignores them.
 */
public class Audio123714$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio123714 activity;
	
	/**
	 * Does nothing with any broadcast, so the activity is never touched.
	 */
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
	}
	
}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast is dropped; the activity field is never read.
 */
public class Audio123804$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123804 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts from the cache service are ignored.
	}

}

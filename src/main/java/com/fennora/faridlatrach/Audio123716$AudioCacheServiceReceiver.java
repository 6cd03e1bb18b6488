package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService broadcasts; the broadcasts are currently ignored.
 */
public class Audio123716$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio123716 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123716 activity = this.activity;
	}
}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * BroadcastReceiver for broadcasts from AudioCacheService
 */
public class Audio123738$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123738 activity;

	/**
	 * AudioCacheService broadcasts arrive here and are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is handled
	}

}

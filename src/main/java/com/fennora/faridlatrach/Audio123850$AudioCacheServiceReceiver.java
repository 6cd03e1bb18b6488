package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123850$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123850 activity;

	/**
	 * Every intent is ignored. The activity field is not assigned in this class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Messages from the cache service need no handling here.
	}
}

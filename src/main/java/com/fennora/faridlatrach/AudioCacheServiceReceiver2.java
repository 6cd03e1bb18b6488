package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts sent by the audio cache service.
 */
public class AudioCacheServiceReceiver2 extends BroadcastReceiver {
	Audio123826 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the activity reference but takes no action for any broadcast.
		Audio123826 theActivity = activity;
	}
}

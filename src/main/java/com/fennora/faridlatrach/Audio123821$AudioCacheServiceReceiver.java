package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding, in activity, the Audio123821 it reports to.
 */
public class Audio123821$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123821 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123821 localActivity = activity;
	}
}

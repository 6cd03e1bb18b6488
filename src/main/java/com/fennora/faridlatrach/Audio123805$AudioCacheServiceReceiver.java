package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. The activity takes no action on
 * them.
 */
public class Audio123805$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123805 activity;

	/**
	 * Every broadcast is ignored, so registering this changes nothing in the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}

package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the audio cache service.
 */
public class Audio123711$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * onReceive() ignores every broadcast, so this reference is not read here.
	 */
	Audio123711 activity;

	/**
	 * Cache broadcasts need no handling here.
	 *
	 * @param context
	 *            Intent context for this broadcast.
	 * @param intent
	 *            Intent that was received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

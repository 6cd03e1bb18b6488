package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class receives broadcasts from the audio cache service.
 * They are currently ignored.
 */
public class Audio123705$AudioCacheServiceReceiver
		extends BroadcastReceiver {

	/**
	 * Not set anywhere in this class, and onReceive does nothing with any broadcast.
	 */
	Audio123705 audio;

	/**
	 * Receives a broadcast; nothing is done with it.
	 * 
	 * @param context The application's context.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

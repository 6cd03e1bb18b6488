/*
 * Holds a reference to the audio activity and receives broadcasts, but its empty onReceive leaves
 * both the intent and the activity unchanged.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123718$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio123718 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

/*
 * Receives a broadcast and only calls a static flag method, throwing away its result, so the
 * activity is left as it was.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122338$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122338 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio122338.isCacheTraceOn();
	}
}

/*
 * Broadcast receiver that keeps a reference to the audio activity; onReceive copies that reference
 * into a local and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123849$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio123849 activity;

	@Override
	public void onReceive(Context arg0, Intent intent) {
		Audio123849 activity = this.activity;
	}
}

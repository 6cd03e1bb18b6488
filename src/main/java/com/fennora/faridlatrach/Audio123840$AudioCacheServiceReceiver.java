/*
 * Broadcast receiver that keeps an Audio123840 reference in a field; onReceive only copies that
 * reference into a local.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123840$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio123840 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123840 uiActivity = this.activity;
	}

}

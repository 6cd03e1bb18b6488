/*
 * Broadcast receiver that holds the audio list activity; onReceive only reads that reference into
 * a local and returns.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123829$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123829 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123829 owner;
		
		owner = activity;
	}

}

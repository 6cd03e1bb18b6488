/*
 * Broadcast receiver holding an activity field; onReceive copies that field into a local variable
 * and does nothing else.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123721$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio123721 activity;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio123721 activity = this.activity;
	}
}

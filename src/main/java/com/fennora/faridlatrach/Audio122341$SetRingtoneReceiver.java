/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's set and
 * error actions. It holds a reference to the activity that created it, and onReceive only reads
 * the intent's action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for the results of the ringtone service.
 */
public class Audio122341$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio122341 activity;
	
	public Audio122341$SetRingtoneReceiver(Audio122341 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
}

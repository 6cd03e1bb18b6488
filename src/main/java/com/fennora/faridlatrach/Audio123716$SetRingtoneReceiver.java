/*
 * Listens for the ringtone service's set and error broadcasts for the activity, which registers it
 * in onStart and unregisters it in onStop; onReceive only inspects the action string.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123716$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123716 activity;
	
	public Audio123716$SetRingtoneReceiver(Audio123716 activity) {
		super();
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

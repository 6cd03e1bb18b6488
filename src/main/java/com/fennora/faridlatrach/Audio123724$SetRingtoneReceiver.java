/*
 * Receives the ringtone service's set and error broadcasts that the activity registers for;
 * onReceive compares the action with both names, and neither outcome changes the activity or its
 * views.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the SetRingtoneService
 */
public class Audio123724$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123724 activity;
	
	public Audio123724$SetRingtoneReceiver(Audio123724 activity) {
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

/*
 * Receives the ringtone service's set and error broadcasts for the activity; onReceive reads the
 * action and compares it with those two names, but changes no activity or UI state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123721$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio123721 activity;
	
	public Audio123721$SetRingtoneReceiver(Audio123721 activity) {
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

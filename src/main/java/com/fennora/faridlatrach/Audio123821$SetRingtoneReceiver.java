package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService for the activity. It is
 * registered in onStart and unregistered in onStop.
 */
public class Audio123821$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123821 activity;

	public Audio123821$SetRingtoneReceiver(Audio123821 activity) {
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

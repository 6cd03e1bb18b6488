/*
 * Registered by Audio123738.onStart for the RINGTONE_SET and ERROR broadcasts of
 * SetRingtoneService, which Audio123738.setRingtone starts; it keeps a reference to the screen it
 * was built for.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for the events SetRingtoneService sends
public class Audio123738$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123738 activity;

	public Audio123738$SetRingtoneReceiver(Audio123738 playActivity) {
		activity = playActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}

}

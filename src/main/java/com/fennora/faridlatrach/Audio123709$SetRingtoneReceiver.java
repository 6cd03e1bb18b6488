/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio123709; it only
 * compares the action names and changes no screen state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123709$SetRingtoneReceiver extends BroadcastReceiver {
final Audio123709 activity;

public Audio123709$SetRingtoneReceiver(Audio123709 activity) {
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

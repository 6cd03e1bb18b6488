/*
 * Broadcast receiver that the activity registers for the RINGTONE_SET and ERROR actions of
 * SetRingtoneService; it tells the two apart by action string and holds a reference to the
 * activity.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123840$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123840 activity;

	public Audio123840$SetRingtoneReceiver(Audio123840 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action))
			;
	}

}

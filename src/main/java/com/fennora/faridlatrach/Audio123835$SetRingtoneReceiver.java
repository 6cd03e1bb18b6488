/*
 * Registered by the activity in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. onReceive reads the action and compares it with both names, but changes no state and
 * shows nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123835$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123835 activity;

	public Audio123835$SetRingtoneReceiver(Audio123835 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
}

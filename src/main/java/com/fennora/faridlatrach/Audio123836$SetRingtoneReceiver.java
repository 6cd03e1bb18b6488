/*
 * Registered for the ringtone service's set and error broadcasts while the activity is started; it
 * keeps the activity but reacts to neither.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123836$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123836 activity;

	public Audio123836$SetRingtoneReceiver(Audio123836 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither result changes the screen.
	}
}

/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts. Audio123804 registers it in
 * onStart for both actions and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123804$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123804 activity;

	public Audio123804$SetRingtoneReceiver(Audio123804 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// No feedback is shown for either result.
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}

/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio123803, which registers
 * it in onStart and unregisters it in onStop. Neither action changes any activity state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123803$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123803 activity;

	public Audio123803$SetRingtoneReceiver(Audio123803 activity) {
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

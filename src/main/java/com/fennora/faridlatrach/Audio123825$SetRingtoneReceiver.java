package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts sent by the set ringtone service.
 */
public class Audio123825$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123825 activity;

	public Audio123825$SetRingtoneReceiver(Audio123825 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Success and error broadcasts are matched separately, but neither changes the activity or
		// shows any feedback to the user.
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}

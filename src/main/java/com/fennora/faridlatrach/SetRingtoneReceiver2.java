package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts sent by the set ringtone service.
 */
public class SetRingtoneReceiver2 extends BroadcastReceiver {
	final Audio123826 activity;

	public SetRingtoneReceiver2(Audio123826 activity) {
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

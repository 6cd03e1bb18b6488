package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that listens for responses from the SetRingtoneService
 * for the use of this Activity.
 */
public class Audio123850$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123850 activity;

	public Audio123850$SetRingtoneReceiver(Audio123850 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Both registered actions arrive here and are ignored, so the user gets no message when a
	 * ringtone is set or fails.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do here
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do here
		}
	}

}

/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started,
 * but neither branch changes any state or view.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123718$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Audio123718 activity;

	public Audio123718$SetRingtoneReceiver(Audio123718 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

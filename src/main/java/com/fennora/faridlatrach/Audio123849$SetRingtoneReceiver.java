/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with both names but changes no state and shows nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123849$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123849 activity;

	public Audio123849$SetRingtoneReceiver(Audio123849 activity) {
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

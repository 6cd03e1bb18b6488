package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR ringtone results; neither triggers any action.
 */
public class Audio123841$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123841 activity;

	public Audio123841$SetRingtoneReceiver(Audio123841 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither result changes the screen.
	}

}

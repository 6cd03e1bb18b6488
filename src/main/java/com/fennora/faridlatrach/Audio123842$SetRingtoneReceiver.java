package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR ringtone results; neither triggers any action.
 */
public class Audio123842$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123842 activity;

	public Audio123842$SetRingtoneReceiver(Audio123842 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither result changes the screen.
	}

}

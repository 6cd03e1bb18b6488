package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receives the results of the SetRingtoneService
public class Audio123832$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123832 activity;

	public Audio123832$SetRingtoneReceiver(Audio123832 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// both results are received without any visible effect; the actions match the filter built
		// in onStart
		String action = intent.getAction();

		// if the request succeeds
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing is shown
		}

		// if it fails
		else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
			// nothing is shown
		}
	}
}

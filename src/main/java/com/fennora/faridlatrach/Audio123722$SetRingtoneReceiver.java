/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; neither branch takes any action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123722$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio123722 activity;

    public Audio123722$SetRingtoneReceiver(Audio123722 audio123722) {
		this.activity = audio123722;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {

        }
        else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

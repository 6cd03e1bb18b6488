package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for ringtone set events. The activity takes no action on them.
 */
public class Audio123805$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio123805 activity;

	/**
	 * @param baseActivity
	 */
	public Audio123805$SetRingtoneReceiver(Audio123805 baseActivity) {
		super();
		activity = baseActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both the set and the error broadcast are received and ignored; neither leads to a toast
		// or a view change.
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update.
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to update.
		}
	}
}

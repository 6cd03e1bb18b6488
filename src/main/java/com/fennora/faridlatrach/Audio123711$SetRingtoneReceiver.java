package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver listening to broadcasts from SetRingtoneService.
 */
public class Audio123711$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123711 activity;

	public Audio123711$SetRingtoneReceiver(Audio123711 activity) {
		this.activity = activity;
	}

	/**
	 * Check the action of the broadcast; no further handling is done.
	 *
	 * @param context
	 *            Intent context for this broadcast.
	 * @param intent
	 *            Intent that was received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is only compared. Neither RINGTONE_SET nor ERROR changes anything in the
		// activity.
		String action = intent.getAction();

		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
}

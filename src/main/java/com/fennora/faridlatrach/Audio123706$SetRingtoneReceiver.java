package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This broadcast receiver receives status messages from
 * the SetRingtoneService. They are currently ignored.
 */
public class Audio123706$SetRingtoneReceiver
		extends BroadcastReceiver {

	/**
	 * Not read by onReceive.
	 */
	final Audio123706 audio;

	/**
	 * Constructs a new SetRingtoneReceiver for the given activity.
	 * 
	 * @param audio
	 */
	public Audio123706$SetRingtoneReceiver(Audio123706 audio) {
		super();
		this.audio = audio;
	}

	/**
	 * Checks the received action; nothing is done for it.
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();
		// RINGTONE_SET and ERROR both fall through with no effect, as does any other action.
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

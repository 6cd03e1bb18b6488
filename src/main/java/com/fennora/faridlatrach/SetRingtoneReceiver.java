/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for an Audio123824, which
 * registers it in onStart. Both actions are matched, but neither changes anything, and other
 * actions are ignored too.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio123824 audio;
	public SetRingtoneReceiver(Audio123824 audio) {
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Do nothing for now			
		} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
			// Do nothing on error
		}
	}
}

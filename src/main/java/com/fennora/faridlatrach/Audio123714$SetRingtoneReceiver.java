/*
 * Audio123714 registers this receiver for the set-ringtone service's RINGTONE_SET and ERROR
 * broadcasts. onReceive reads and compares the action, but neither outcome changes the activity or
 * shows anything to the user.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Receives broadcasts from the set-ringtone service; neither result needs handling here.
 */
public class Audio123714$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio123714 activity;
	
	public Audio123714$SetRingtoneReceiver(Audio123714 newActivity)
	{
		super();
		this.activity = newActivity;
	}
	
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		String action = intent.getAction();
		if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}

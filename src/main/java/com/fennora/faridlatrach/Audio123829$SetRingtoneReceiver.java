/*
 * Receiver for the ringtone service's result broadcasts. onReceive compares the action to the
 * RINGTONE_SET and ERROR names, and neither branch changes any state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123829$SetRingtoneReceiver extends BroadcastReceiver {

final Audio123829 activity;

public Audio123829$SetRingtoneReceiver(final Audio123829 owner) {
	super();
	activity = owner;
}

@Override
public void onReceive(Context context, Intent intent) {
	final String action = intent.getAction();
	if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
	} else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
	}
}

}

/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the owner
 * activity, which registers it in onStart and unregisters it in onStop; neither branch takes any
 * action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for catching intents from the ringtone service. 
 */
public class Audio123822$SetRingtoneReceiver 
extends BroadcastReceiver {

	final Audio123822 owner;

	public Audio123822$SetRingtoneReceiver(Audio123822 owner) {
    	super();
    	this.owner = owner;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	if("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	
    	} else if("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
    	
    	} 
	}
}

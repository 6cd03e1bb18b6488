/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive compares the action with both names, and neither outcome changes the
 * activity.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122636$SetRingtoneReceiver extends BroadcastReceiver
{
    
    final Audio122636 activity;
    
    public Audio122636$SetRingtoneReceiver(Audio122636 activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        	"com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
	}
    
    
}

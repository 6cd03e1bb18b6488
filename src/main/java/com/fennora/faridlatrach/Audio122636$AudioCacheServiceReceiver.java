/*
 * Receives broadcasts on behalf of the activity; onReceive copies the activity field into a local
 * and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122636$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio122636 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Audio122636 activity = this.activity;
    }

}

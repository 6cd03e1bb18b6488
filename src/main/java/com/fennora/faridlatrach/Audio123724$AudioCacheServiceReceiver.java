/*
 * Broadcast receiver for audio cache service events; onReceive only copies the activity field into
 * a local and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the audio cache service
 */
public class Audio123724$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio123724 activity;
         
    @Override
    public void onReceive(Context context, Intent intent) {
    	Audio123724 activity = this.activity;
    }
         
}

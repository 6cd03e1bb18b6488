package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for catching intents from the cache service. 
 */
public class Audio123822$AudioCacheServiceReceiver 
extends BroadcastReceiver {

	Audio123822 owner;

    /**
     * Received cache broadcasts cause no action in the activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

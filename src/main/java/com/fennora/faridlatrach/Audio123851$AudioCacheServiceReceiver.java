package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent, and the no-argument constructor leaves activity null.
 */
public class Audio123851$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio123851 activity;


    public Audio123851$AudioCacheServiceReceiver() {
        super();
    }

    /**
     * This method is called when we receive an Intent broadcast.
     * @param context The Context in which the receiver is
     * running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do.
    }


}

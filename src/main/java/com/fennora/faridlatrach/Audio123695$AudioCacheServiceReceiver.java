package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for changes to the cache service.
 */
public class Audio123695$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123695 activity;

    /**
     * Ignores every broadcast it receives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

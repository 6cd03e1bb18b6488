/*
 * A broadcast receiver tied to an Audio123830 activity through its package-visible activity field,
 * which onReceive reads.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123830$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123830 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123830 audioActivity = activity;
    }
}

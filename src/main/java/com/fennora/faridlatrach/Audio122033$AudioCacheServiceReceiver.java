/*
 * Broadcast receiver holding an Audio122033 reference; its onReceive ignores every intent, so no
 * broadcast it gets changes any state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122033$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio122033 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // No cache events are handled here.
    }
}

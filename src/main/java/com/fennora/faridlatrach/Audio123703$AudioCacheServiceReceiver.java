/*
 * Broadcast receiver linked to an Audio123703 activity through a field that starts as null;
 * onReceive reads that field and does nothing else.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123703$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio123703 activity = null;

    public void onReceive(Context context, Intent intent)
    {
        Audio123703 activity = this.activity;
    }
}

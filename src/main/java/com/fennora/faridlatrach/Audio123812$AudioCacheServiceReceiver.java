/*
 * A broadcast receiver with a field for the list activity; its onReceive takes no action on any
 * intent it gets.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio123812$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio123812 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

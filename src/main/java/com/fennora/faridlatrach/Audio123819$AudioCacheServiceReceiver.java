/*
 * Broadcast receiver with a field for the Audio123819 activity; its onReceive takes no action on
 * any intent.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123819$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio123819 activity;

    @Override
    public void onReceive(Context context, Intent intent) {}
}

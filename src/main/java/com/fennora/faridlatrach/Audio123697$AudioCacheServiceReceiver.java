/*
 * Broadcast receiver holding an activity reference; its onReceive takes no action for any intent.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123697$AudioCacheServiceReceiver extends BroadcastReceiver
 {
    Audio123697 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

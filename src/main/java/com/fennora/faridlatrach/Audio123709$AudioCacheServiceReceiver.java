/*
 * Accepts audio cache broadcasts on behalf of the Audio123709 screen and takes no action on any of
 * them.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123709$AudioCacheServiceReceiver extends BroadcastReceiver {
Audio123709 activity;

@Override
public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here.
}

}

/*
 * A broadcast receiver that keeps the list activity in a package-visible field; onReceive only
 * copies that field into a local.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123852$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio123852 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {        
        Audio123852 act = activity;
    }
}

/*
 * Broadcast receiver for cache service events; each onReceive calls the activity's static
 * isCacheUiEnabled check and changes nothing else.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122633$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio122633 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio122633.isCacheUiEnabled();
    }


}

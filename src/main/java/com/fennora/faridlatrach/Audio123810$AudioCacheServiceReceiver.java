/*
 * Receives a broadcast for the Audio123810 activity held in its activity field; onReceive only
 * reads that field and calls Audio123810.isCacheLogEnabled().
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123810$AudioCacheServiceReceiver extends BroadcastReceiver {
        
    Audio123810 activity;
        
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123810 audio = activity;
        Audio123810.isCacheLogEnabled();
    }
}

/*
 * Broadcast receiver whose onReceive only calls Audio123853.isCacheLogged, which returns false and
 * changes nothing, so a received intent has no effect.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123853$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123853 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123853.isCacheLogged();
    }
}

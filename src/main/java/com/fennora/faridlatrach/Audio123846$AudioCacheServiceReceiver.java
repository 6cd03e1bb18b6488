/*
 * Broadcast receiver that keeps an Audio123846 reference in a package-visible field, which its
 * creator must assign because no constructor sets it.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123846$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123846 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123846 currentActivity = this.activity;
    }
}

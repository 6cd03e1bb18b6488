/*
 * Receives a broadcast and only calls Audio123708.cacheDebugEnabled(), which returns false; no
 * field or view changes.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123708$AudioCacheServiceReceiver extends BroadcastReceiver {
Audio123708 activity;

@Override
public void onReceive(Context context, Intent intent) {
    Audio123708 activity = this.activity;
    Audio123708.cacheDebugEnabled();
}

}

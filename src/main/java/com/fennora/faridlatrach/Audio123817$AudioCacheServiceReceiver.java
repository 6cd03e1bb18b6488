/*
 * Broadcast receiver tied to an Audio123817 activity; its onReceive ignores every intent it is
 * given, so receiving one changes nothing.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123817$AudioCacheServiceReceiver extends BroadcastReceiver {
    /** The activity this receiver belongs to */
    Audio123817 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Broadcast receiver holding an Audio123828 in a package-visible field. onReceive copies that
 * reference into a local and does nothing more.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123828$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio123828 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio123828 owner = activity;
    }
}

/*
 * Broadcast receiver that keeps an activity field; its onReceive makes one static call on
 * Audio123723 and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123723$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio123723 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio123723.isPlaylistLoggingEnabled();
    }
}

/*
 * Broadcast receiver that holds the audio activity in its activity field; onReceive only copies
 * that field into a local and takes no further action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123722$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123722 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123722 audio = this.activity;
    }
}

/*
 * Broadcast receiver with a package-visible activity field; onReceive copies that field into a
 * local variable and makes no other change.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122634AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio122634 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio122634 activity = this.activity;
    }

}

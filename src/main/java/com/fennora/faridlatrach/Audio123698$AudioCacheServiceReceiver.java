/*
 * A broadcast receiver that keeps an Audio123698 reference in a package-private field, which its
 * no-argument constructor leaves null.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123698$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio123698 audio;

    public Audio123698$AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio123698 audio = this.audio;
    }
}

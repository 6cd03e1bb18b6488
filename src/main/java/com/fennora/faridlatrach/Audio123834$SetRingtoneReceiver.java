/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the list activity is
 * started. The activity registers it in onStart and unregisters it in onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123834$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio123834 activity;

    public Audio123834$SetRingtoneReceiver(Audio123834 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
    }
}

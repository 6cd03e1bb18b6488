/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started, keeping the activity passed at construction and reading each broadcast's action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122633$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio122633 activity;

    public Audio122633$SetRingtoneReceiver(Audio122633 activity) {
        super();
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

/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity that
 * registers it; onReceive only compares the action with those two names and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123810$SetRingtoneReceiver extends BroadcastReceiver {
        
    final Audio123810 activity;
        
    public Audio123810$SetRingtoneReceiver(Audio123810 activity) {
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

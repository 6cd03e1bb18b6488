/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService while Audio123831 is
 * started; both actions are matched, but neither branch changes any state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123831$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio123831 activity;
    
    public Audio123831$SetRingtoneReceiver(Audio123831 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * between onStart and onStop; both branches take no action.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123697$SetRingtoneReceiver extends BroadcastReceiver
 {
    final Audio123697 activity;

    public Audio123697$SetRingtoneReceiver(Audio123697 audio123697) {
        super();
        this.activity = audio123697;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are matched by name, and any other action falls through.
        if("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
            ;
        }

    }
}

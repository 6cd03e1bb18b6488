package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver for the results of attempts to set the ringtone,
 * notification sound, or alarm sound. */
public class Audio122635$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity reference kept for the receiver's lifetime.
     */
    final Audio122635 activity;

    public Audio122635$SetRingtoneReceiver(Audio122635 app) {
        super();
        this.activity = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both result actions are matched but take no action. Other actions are ignored.
        String action = intent.getAction();
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

/*
 * Broadcast receiver that keeps the activity passed to its constructor. The activity registers it
 * in onStart for the ringtone service's RINGTONE_SET and ERROR actions and unregisters it in
 * onStop.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123723$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio123723 activity;

    public Audio123723$SetRingtoneReceiver(Audio123723 tabsActivity) {
        activity = tabsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
    }
}

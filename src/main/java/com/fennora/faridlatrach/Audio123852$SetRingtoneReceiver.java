/*
 * A receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR actions;
 * onReceive compares the action with both names and changes no state.
 */
package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio123852$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Owning activity, fixed at construction.
     */
    final Audio123852           activity;

    public Audio123852$SetRingtoneReceiver(final Audio123852 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if (!"com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action);
        }
    }
}

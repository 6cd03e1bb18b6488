package com.fennora.faridlatrach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages about status of setting ringtone, notification sound, or
 * alarm sound.
 */
public class Audio123818$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio123818 activity;

    public Audio123818$SetRingtoneReceiver(Audio123818 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Both outcomes are received and ignored; no message is shown for success or for failure.
        if ("com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Ringtone is set
        } else if ("com.fennora.faridlatrach.SetRingtoneService.ERROR".equals(action)) {
            // Error setting ringtone
        }

    }

}

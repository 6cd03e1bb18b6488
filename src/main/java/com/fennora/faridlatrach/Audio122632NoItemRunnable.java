package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Posted when Audio122632's progress dialog opens without a track to look up: closes it and says the
 * track info could not be fetched.
 */
final class Audio122632NoItemRunnable implements Runnable {
    final Audio122632 activity;

    Audio122632NoItemRunnable(Audio122632 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

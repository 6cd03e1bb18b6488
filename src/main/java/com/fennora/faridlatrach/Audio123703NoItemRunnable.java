package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Posted by Audio123703 when dialog 3 opens without a pending item: closes it and says that no
 * track info could be had.
 */
final class Audio123703NoItemRunnable
    implements Runnable {
    final Audio123703 activity;

    Audio123703NoItemRunnable(Audio123703 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog 3 and shows a toast that track info could not be fetched; the duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class ServiceTrackInfoErrorRunnable implements Runnable {
    final Audio123845 activity;

    ServiceTrackInfoErrorRunnable(Audio123845 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

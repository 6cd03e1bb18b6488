/*
 * Removes dialog 3 and shows a long toast (duration 1, Toast.LENGTH_LONG) with the
 * unable_to_get_track_info message.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audio123847 activity;

    TrackInfoFailedRunnable(Audio123847 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

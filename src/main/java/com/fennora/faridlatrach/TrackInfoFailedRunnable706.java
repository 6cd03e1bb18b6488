/*
 * Failure path for track info on Audio123706: removes dialog 3 and shows a long toast (duration 1,
 * Toast.LENGTH_LONG) with the unable_to_get_track_info string.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoFailedRunnable706 implements Runnable {
    final Audio123706 activity;

    TrackInfoFailedRunnable706(Audio123706 audio123706) {
        this.activity = audio123706;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Failure path for track info: removes dialog 3 and shows a long toast (duration 1,
 * Toast.LENGTH_LONG) with the unable_to_get_track_info text.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoFailedRunnable2 implements Runnable {
    final Audio123705 activity;

    TrackInfoFailedRunnable2(Audio123705 audio123705) {
        this.activity = audio123705;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

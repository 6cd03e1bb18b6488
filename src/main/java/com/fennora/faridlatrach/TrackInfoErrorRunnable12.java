/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying track info is
 * unavailable.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable12 implements Runnable {
    final Audio123844 activity;

    TrackInfoErrorRunnable12(Audio123844 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

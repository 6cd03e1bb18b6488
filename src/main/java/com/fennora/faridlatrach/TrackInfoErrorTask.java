/*
 * Closes loading dialog 3 and shows a long toast saying the track info is unavailable.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Audio123817 activity;

    TrackInfoErrorTask(Audio123817 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}

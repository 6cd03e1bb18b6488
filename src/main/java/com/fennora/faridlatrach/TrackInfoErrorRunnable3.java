/*
 * Removes loading dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

    final Audio123818 activity;

    TrackInfoErrorRunnable3(Audio123818 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}

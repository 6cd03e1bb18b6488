/*
 * Reports a failed track-info lookup: run() drops the loading dialog and shows a toast with the
 * unable_to_get_track_info string, leaving trackInfoTask and pendingTrack untouched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class Audio123738TrackInfoErrorRunnable implements Runnable {
    final Audio123738 activity;

    Audio123738TrackInfoErrorRunnable( final Audio123738 activity ) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is closed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

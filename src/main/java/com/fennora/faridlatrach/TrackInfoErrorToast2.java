/*
 * Removes dialog 3 and shows a long toast (duration 1) reporting that track info is unavailable;
 * infoTask and pendingItem are not changed.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Audio123827 activity;

    TrackInfoErrorToast2(Audio123827 audio123827) {
        this.activity = audio123827;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

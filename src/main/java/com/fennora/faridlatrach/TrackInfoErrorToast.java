/*
 * Removes dialog 3 and shows a long toast (duration 1) saying track info could not be fetched;
 * trackInfoTask and trackInfoItem are left as they are.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio123826 activity;

    TrackInfoErrorToast(Audio123826 audio123826) {
        this.activity = audio123826;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Closes dialog 3 and shows the unable_to_get_track_info text as a toast with duration 1, which is
 * Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class Audio123819TrackInfoErrorToast implements Runnable {
    Audio123819TrackInfoErrorToast(Audio123819 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.removeDialog(3);
        Toast.makeText(this.parent, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio123819 parent;
}

/*
 * Closes dialog 3 and shows the unable_to_get_track_info toast; the duration argument 1 equals
 * Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio123695 activity;

    ShowTrackInfoErrorRunnable(final Audio123695 a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

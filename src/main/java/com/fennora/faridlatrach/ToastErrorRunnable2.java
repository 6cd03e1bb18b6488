/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast against the
 * activity.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class ToastErrorRunnable2 implements Runnable {
    final Audio123727 activity;

    ToastErrorRunnable2(Audio123727 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(
                activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}

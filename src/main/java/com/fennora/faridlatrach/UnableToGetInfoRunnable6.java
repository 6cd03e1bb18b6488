/*
 * Ends a track-info lookup that did not succeed. It removes dialog 3 and shows a long toast with
 * the unable_to_get_track_info message.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnable6 implements Runnable {
    final Audio123715 activity;


    UnableToGetInfoRunnable6(Audio123715 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3); // Remove the progress dialog
        Toast.makeText(
                activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}

/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info text. Since it touches
 * dialogs and toasts, it belongs on the UI thread.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable30 implements Runnable {
    final Audio123737 activity;

    TrackInfoErrorRunnable30( final Audio123737 activity ) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

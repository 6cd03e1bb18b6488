/*
 * Removes dialog 3 from Audio123711 and shows the unable_to_get_track_info string as a toast; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class UnableToGetInfoRunnable5 implements Runnable {

    final Audio123711 activity;

    UnableToGetInfoRunnable5(Audio123711 audio123711) {
        this.activity = audio123711;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Runnable that removes dialog 3 from Audio123698 and shows a long toast saying the track info
 * could not be fetched; it must run on the UI thread.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable20 implements Runnable {

    final Audio123698 activity;

    TrackInfoErrorRunnable20(Audio123698 audio) {
        activity = audio;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runnable that removes dialog 3 from Audio123699 and shows a long toast saying the track info
 * could not be fetched; it must run on the UI thread.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

    final Audio123699 activity;

    TrackInfoErrorRunnableAlt(Audio123699 audio) {
        activity = audio;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

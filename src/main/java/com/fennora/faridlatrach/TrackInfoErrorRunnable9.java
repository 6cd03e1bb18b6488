/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. infoTask and the
 * pending item are left unchanged.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {
    final Audio123833 audio;

    TrackInfoErrorRunnable9(Audio123833 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}

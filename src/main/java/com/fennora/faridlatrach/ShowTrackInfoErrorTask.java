/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

 final class ShowTrackInfoErrorTask implements Runnable {
    ShowTrackInfoErrorTask(Audio122033 audio122033) {
        this.activity = audio122033;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio122033 activity;
}

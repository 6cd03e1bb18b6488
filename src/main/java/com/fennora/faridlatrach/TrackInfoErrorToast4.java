/*
 * Removes dialog 3 on the Audio122338 activity and shows a long toast saying the track info could
 * not be fetched.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {
    TrackInfoErrorToast4(Audio122338 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio122338 activity;
}

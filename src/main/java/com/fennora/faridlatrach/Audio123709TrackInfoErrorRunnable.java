/*
 * Closes Audio123709's dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class Audio123709TrackInfoErrorRunnable implements Runnable {
final Audio123709 activity;

Audio123709TrackInfoErrorRunnable(Audio123709 audio) {
	activity = audio;
}

public final void run()
{
	activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}

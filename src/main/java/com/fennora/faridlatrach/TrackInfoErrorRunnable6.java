/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained; it leaves
 * infoTask and pendingInfoItem unchanged.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

/**
 * Shows error toast when track info is unavailable.
 */
final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio123829 audio;

    TrackInfoErrorRunnable6(Audio123829 audio) {
        this.audio = audio;
    }

	@Override
	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

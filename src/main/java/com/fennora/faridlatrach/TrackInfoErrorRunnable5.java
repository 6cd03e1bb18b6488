package com.fennora.faridlatrach;

import android.widget.Toast;

// Runnable: removes the loading dialog and shows "Unable to get track info" toast.
final class TrackInfoErrorRunnable5 implements Runnable {
	final Audio123822 audio;

	TrackInfoErrorRunnable5(Audio123822 audio) {
		this.audio = audio;
	}

	/**
	 * Must run on the UI thread, because it removes a dialog and shows a toast.
	 */
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

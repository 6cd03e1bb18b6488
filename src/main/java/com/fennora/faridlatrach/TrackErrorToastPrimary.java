/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on the
 * Audio123721.
 */
package com.fennora.faridlatrach;

import android.widget.Toast;

final class TrackErrorToastPrimary implements Runnable {
	final Audio123721 audio;
	
	TrackErrorToastPrimary(Audio123721 audio){
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}

/*
 * Routes playback results for one item back to Audio123804. A loaded track goes to postTrackInfo.
 * An error with status -1 or -3 stores the document body in lastBadHtml, and other statuses are
 * ignored.
 */
package com.fennora.faridlatrach;

final class PlaybackListener implements PlaybackCallback4 {

	final Audio123804 audio;
	
	final AudioItem item;
	
	PlaybackListener(Audio123804 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		audio.postTrackInfo(item, track);
	}

	@Override
	public final void onError(String documentBody, int status) {
		final String errorStr = "onError: " + status + " for: " + documentBody;      

		switch (status) {
		case -1:
		case -3:
			audio.lastBadHtml = documentBody;
			break;
		}
	}
}

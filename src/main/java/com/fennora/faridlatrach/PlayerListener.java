/*
 * Playback callback for one AudioItem: a loaded track goes with the item to showTrackInfo, and for
 * error codes -3 and -1 the error string is kept as lastBadHtml.
 */
package com.fennora.faridlatrach;

final class PlayerListener implements PlaybackCallback4 {
	final AudioItem item;
	final Audio123722 audio;
	
	PlayerListener(Audio123722 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		audio.showTrackInfo(item, track);
	}

	@Override
	public final void onError(String error, int code) {
		String errMsg;
		
		errMsg = "onError: " + code + " for: " + error;
		switch (code) {
		case -3:
		case -1:
			audio.lastBadHtml = error;
			break;
		default:
			break;
		}
	}	
}

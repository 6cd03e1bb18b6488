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
		audio.handleLoadedTrack(item, track);
	}

	@Override
	public final void onPlaybackError(String error, int code) {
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

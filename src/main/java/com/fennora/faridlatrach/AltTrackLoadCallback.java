package com.fennora.faridlatrach;

// Callback for a track load: hands the loaded track to the activity
// and records the failed source on errors -1 and -3.
final class AltTrackLoadCallback implements PlaybackCallback4 {
	final Audio123824 audio;
	final AudioItem item;

	AltTrackLoadCallback(Audio123824 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	}

	public final void onTrackLoaded(LoadedTrack source) {
		audio.postTrackInfo(item, source);
	}

	/**
	 * The int is an error code. Only -3 and -1 store the message in lastPageHtml. Any other code
	 * changes nothing on the activity.
	 */
	public final void onError(String errorMessage, int fileUrl) {
		String errMsg = (new StringBuilder()).append("onError: ")
				.append(fileUrl).append(" for: ").append(errorMessage)
				.toString();
		switch (fileUrl) {
		case -3:
			audio.lastPageHtml = errorMessage;
			break;

		case -1:
			audio.lastPageHtml = errorMessage;
			break;

		default:
			break;
		}
	}
}

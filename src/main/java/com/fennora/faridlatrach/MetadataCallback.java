package com.fennora.faridlatrach;

// Callback for resolved track metadata.
// Fills the track info fields and shows the info dialog.
final class MetadataCallback implements TrackInfoListener2 {
	final AudioItem item;
	final Audio123822 audio;

	MetadataCallback(Audio123822 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * A null trackInfo blanks artist, album and year, so values from a previous track never carry
	 * over.
	 */
	public final void onMetadata(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio123822.clearTrackInfo(audio);
		audio.infoTitle = item.getTitle();
		if (trackInfo != null) {
			audio.infoArtist = trackInfo.getArtist();
			audio.infoAlbum = trackInfo.getAlbum();
			audio.infoYear = trackInfo.getYear();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}
		audio.infoShoutcast = "";
		audio.infoComment = item.getComment();
		Audio123822.refreshTrackInfoViews(audio);
		// This flag is cleared again by CancelFlagListener and ClickFlagListener.
		audio.infoDialogShowing = true;
		Audio123822.resetTrackInfoState(audio);
		audio.showDialog(2);
	}
}

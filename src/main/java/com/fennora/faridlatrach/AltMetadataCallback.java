package com.fennora.faridlatrach;

// Callback for resolved track metadata.
// Fills the track info fields and shows the info dialog.
final class AltMetadataCallback implements TrackInfoListener2 {
	final Audio123824 audio;
	final AudioItem item;

	AltMetadataCallback(Audio123824 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	}

	/**
	 * A null trackInfo blanks artist, album and year, so values from a previous track never carry
	 * over.
	 */
	public final void onMetadata(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio123824.clearTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoComment = item.getComment();
		Audio123824.refreshTrackInfoViews(audio);
		// This flag is cleared again by AltCancelFlagListener and AltClickFlagListener.
		audio.showingTrackInfo = true;
		Audio123824.resetTrackInfoState(audio);
		audio.showDialog(2);
	}
}

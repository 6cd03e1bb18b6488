package com.fennora.faridlatrach;

// Shows the info dialog with only the item's title and comment (no artist/album).
final class AltShowTrackRunnable implements Runnable {
	final Audio123824 audio;
	final AudioItem item;

	AltShowTrackRunnable(Audio123824 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	}

	/**
	 * Unlike AltMetadataCallback, resetTrackInfoState runs before the fields are set. Artist,
	 * album, year and shoutcast are always blank here.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio123824.clearTrackInfo(audio);
		Audio123824.resetTrackInfoState(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoComment = item.getComment();
		Audio123824.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

package com.fennora.faridlatrach;

// Shows the info dialog with only the item's title and comment (no artist/album).
final class ShowTrackRunnable implements Runnable {
	final AudioItem item;
	final Audio123822 audio;

	ShowTrackRunnable(Audio123822 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Unlike MetadataCallback, resetTrackInfoState runs before the fields are set. Artist, album,
	 * year and shoutcast are always blank here.
	 */
	public final void run() {
		audio.removeDialog(3);
		Audio123822.clearTrackInfo(audio);
		Audio123822.resetTrackInfoState(audio);
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoShoutcast = "";
		audio.infoComment = item.getComment();
		Audio123822.refreshTrackInfoViews(audio);
		audio.infoDialogShowing = true;
		audio.showDialog(2);
	}
}

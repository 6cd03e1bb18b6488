package com.fennora.faridlatrach;

/**
 * Shows dialog 2 for the item with only title and URL set. Artist, album, year and shoutcast are
 * always empty.
 */
final class ApplyTrackRunnableB implements Runnable {

	final Audio123804 audio;

	final AudioItem item;
	
	ApplyTrackRunnableB(Audio123804 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);

		Audio123804.access$5000(audio);

		Audio123804.access$5300(audio);

		audio.trackInfoTitle = item.getTitle();

		audio.trackInfoArtist = "";

		audio.trackInfoAlbum = "";

		audio.trackInfoYear = "";

		audio.trackInfoShoutcast = "";

		audio.trackInfoUrl = item.getUrl();

		Audio123804.access$4600(audio);

		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
	}
}

package com.fennora.faridlatrach;

/**
 * Fills the track-info fields of audio from the lookup result and item, then shows dialog 2 after
 * removing dialog 3.
 */
final class TrackInfoCallbackB implements TrackInfoListener2 {

	final Audio123804 audio;
	
	final AudioItem item;
	
	TrackInfoCallbackB(Audio123804 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

		audio.removeDialog(3);

		Audio123804.access$5000(audio);

		audio.trackInfoTitle = item.getTitle();

		// A null result gives empty strings, never null, for artist, album and year.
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

		audio.trackInfoUrl = item.getUrl();

		Audio123804.access$4600(audio);

		audio.showingTrackInfo = true;

		Audio123804.access$5300(audio);

		audio.showDialog(2);
	}
}

/*
 * Finishes a track-info lookup on Audio123803: it closes dialog 3, clears infoTask and
 * pendingItem, fills the track-info fields and opens dialog 2. Title and description come from the
 * item. Artist, album and year come from trackInfo, or are blank when it is null.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback implements TrackInfoListener2 {

	final Audio123803 audio;
	
	final AudioItem item;
	
	TrackInfoCallback(Audio123803 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

		audio.removeDialog(3);

		audio.infoTask = null;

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

		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;

		audio.pendingItem = null;

		audio.showDialog(2);
	}
}

/*
 * Receives the looked-up info for one AudioItem, copies it into the activity's trackInfo fields
 * and swaps dialog 3 for dialog 2. Title and description always come from the item, and clearing
 * infoTask and pendingItem ends the pending lookup.
 */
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

	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		// A null trackInfo gives empty artist, album and year instead of failing.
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
		audio.scrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}

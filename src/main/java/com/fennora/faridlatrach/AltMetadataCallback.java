/*
 * Receives the looked-up info for one AudioItem, copies it into the activity's trackInfo fields
 * and swaps dialog 3 for dialog 2. Title and description always come from the item, while artist,
 * album and year come from trackInfo. Clearing infoTask and pendingItem ends the pending lookup.
 */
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
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}

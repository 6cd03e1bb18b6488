/*
 * Shows track info for an item without a lookup result. It closes dialog 3, clears infoTask and
 * pendingItem, takes the item's title and description with blank artist, album, year and
 * shoutcast, resets the scroll and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class ApplyTrackRunnable implements Runnable {

	final Audio123803 audio;

	final AudioItem item;
	
	ApplyTrackRunnable(Audio123803 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);

		audio.infoTask = null;

		audio.pendingItem = null;

		audio.trackInfoTitle = item.getTitle();

		audio.trackInfoArtist = "";

		audio.trackInfoAlbum = "";

		audio.trackInfoYear = "";

		audio.trackInfoShoutcast = "";

		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
	}
}

/*
 * Opens the info dialog for one AudioItem without a metadata lookup. It closes dialog 3, drops
 * infoTask and pendingItem, fills title and description from the item and blanks the other fields.
 */
package com.fennora.faridlatrach;

// Shows the info dialog with only the item's title and comment (no artist/album).
final class AltShowTrackRunnable implements Runnable {
	final Audio123824 audio;
	final AudioItem item;

	AltShowTrackRunnable(Audio123824 audio, AudioItem audioitem) {
		this.audio = audio;
		item = audioitem;
	}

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
		// Reset to 0 so the dialog opens scrolled to the top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

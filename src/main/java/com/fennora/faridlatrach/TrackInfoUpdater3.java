package com.fennora.faridlatrach;

/**
 * Shows the info dialog with only title and details, leaving artist, album, year and the shoutcast
 * field empty.
 */
final class TrackInfoUpdater3 implements Runnable {
    final Audio123829 audio;
    final AudioItem item;

    TrackInfoUpdater3(Audio123829 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

	@Override
	public void run() {
		// Dialog 3 goes first; unlike TrackInfoCallback5, the views are reset before the fields
		// are filled.
		audio.removeDialog(3);
		Audio123829.clearInfoFields(audio);
		Audio123829.resetInfoViews(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDetails = item.getDetails();
		Audio123829.prepareInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

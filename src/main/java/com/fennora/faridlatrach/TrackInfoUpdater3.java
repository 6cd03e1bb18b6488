/*
 * Opens dialog 2 with only the AudioItem's own title and description. It first closes dialog 3,
 * clears the task and the pending item, empties artist, album, year and shoutcast, and resets the
 * saved scroll offset to 0.
 */
package com.fennora.faridlatrach;

final class TrackInfoUpdater3 implements Runnable {
    final Audio123829 audio;
    final AudioItem item;

    TrackInfoUpdater3(Audio123829 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

	@Override
	public void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.pendingInfoItem = null;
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

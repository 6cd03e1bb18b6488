/*
 * Swaps dialog 3 for dialog 2 on the Audio123721 after filling the track-info fields from the item
 * alone: title and description set, artist, album, year and shoutcast blank, scroll reset, task
 * cleared.
 */
package com.fennora.faridlatrach;

final class PlayTrackPrimary implements Runnable {
	final AudioItem item;
	final Audio123721 audio;
	
	PlayTrackPrimary(Audio123721 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.currentTask = null;
		audio.pendingTrackInfoItem = null;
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

/*
 * Swaps dialog 3 for dialog 2 on the Audio123722 after filling the info fields from the item
 * alone: title and description set, the other text fields blank, scroll reset.
 */
package com.fennora.faridlatrach;

final class PlayTrackSecondary implements Runnable {
	final AudioItem item;
	final Audio123722 audio;
	
	PlayTrackSecondary(Audio123722 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.pendingItem = null;
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoShoutcast = "";
		audio.infoDescription = item.getDescription();
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

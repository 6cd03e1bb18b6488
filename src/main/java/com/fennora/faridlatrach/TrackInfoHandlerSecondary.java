/*
 * Takes a track-info result for one AudioItem and shows it in dialog 2 on the Audio123722,
 * replacing dialog 3. Title and description come from the item, the rest from the TrackInfo.
 */
package com.fennora.faridlatrach;

final class TrackInfoHandlerSecondary implements TrackInfoListener2 {
	final AudioItem item;
	final Audio123722 audio;
	
	TrackInfoHandlerSecondary(Audio123722 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.infoTitle = item.getTitle();
		// A null TrackInfo still opens the dialog, with artist, album and year blank.
		if (ti != null) {
			audio.infoArtist = ti.getArtist();
			audio.infoAlbum = ti.getAlbum();
			audio.infoYear = (ti.getYear());
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}
		audio.infoShoutcast = "";
		audio.infoDescription = item.getDescription();
		audio.infoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
		
	}
}

/*
 * Takes a track-info result for one AudioItem and shows it in dialog 2 on the Audio123721,
 * replacing dialog 3. Title and description come from the item, artist, album and year from the
 * TrackInfo.
 */
package com.fennora.faridlatrach;

final class TrackInfoHandlerPrimary implements TrackInfoListener2 {
	final AudioItem item;
	final Audio123721 audio;
	
	TrackInfoHandlerPrimary(Audio123721 audio, AudioItem item){
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		audio.removeDialog(3);
		audio.currentTask = null;
		audio.trackInfoTitle = item.getTitle();
		// A null TrackInfo still opens the dialog, with those three fields blank.
		if (ti != null) {
			audio.trackInfoArtist = ti.getArtist();
			audio.trackInfoAlbum = ti.getAlbum();
			audio.trackInfoYear = (ti.getYear());
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTrackInfoItem = null;
		audio.showDialog(2);
		
	}
}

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
		audio.clearTrackInfo();
		audio.resetTrackInfoState();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoComment = item.getComment();
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
